// Stand-in for the Google Mobile Ads SDK's AdListener: the stand-in ad service only ever reports a
// failed load.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
