// Stand-in for the Google Mobile Ads SDK's banner AdView: there is no ad network here, so a load
// finds no ad and the banner stays empty (no height when wrap_content).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "Banner ad failed to load: no ad network (error "
                + AdRequest.ERROR_CODE_NETWORK_ERROR + ")");
    }
}
