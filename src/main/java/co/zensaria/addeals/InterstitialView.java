/*
 * Full-screen ad shown inside a Dialog. The view contains the ad image, loaded by Picasso, and a
 * small close button in the top-left corner. Only the three-argument constructor sets the model
 * and listener and builds the dialog, and show and both click handlers rely on those fields.
 * Tapping the ad reports a click, opens the tracking link and dismisses the dialog, and every
 * dismissal reports onAdClosed.
 */
package co.zensaria.addeals;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.zensaria.R;

import it.sephiroth.android.library.picasso.Picasso;

public class InterstitialView extends FrameLayout {

    private InterstitialModel _interstitial;
    private Context _context;
    private Dialog _dialog;
    private InterstitialListener _interstitialListener;

    public InterstitialView(Context context,
                            InterstitialModel interstitial,
                            InterstitialListener interstitialListener) {
        super(context);

        _context = context;
        _interstitial = interstitial;
        _interstitialListener = interstitialListener;

        // Must run after the fields are set, because init reads _interstitial to decide whether to
        // add the image.
        init();

        initDialog();
    }

    /**
     * Leaves the model, listener and dialog null, so only the close button is added.
     */
    public InterstitialView(Context context) {
        super(context);

        _context = context;

        init();
    }

    public InterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;

        init();
    }

    public InterstitialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        _context = context;

        init();
    }

    private void init() {
        setLayoutParams(generateLayoutParams());

        // The close button has its own click listener, so taps on it do not reach this handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _interstitialListener.onAdClicked();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(_interstitial.getAdtrackinglink()));
                // The listener is notified before navigation, and the dismiss comes last, which in
                // turn triggers onAdClosed.
                _context.startActivity(i);

                _dialog.dismiss();
            }
        });

        // This check covers constructors that receive no model. The close button is added after
        // the image, so it stacks above it in the FrameLayout.
        if (_interstitial != null) {
            addImage();
        }
        addCloseButton();
    }

    private void addImage() {
        ImageView imageView = new ImageView(_context);
        imageView.setLayoutParams(generateLayoutParams());

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // centerInside with fit scales the image down to the view's measured size while keeping
        // its aspect ratio. fit waits until the view has been laid out.
        Picasso.with(_context)
                .load(_interstitial.getAdimageurl())
                .centerInside()
                .fit()
                .into(imageView);

        addView(imageView);
    }

    private void addCloseButton() {
        ImageView imageView = new ImageView(_context);
        // Converts 42 dp to pixels. For example, at density 2.0 this gives px = 84, margin = 28
        // and padding = 14.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
        int margin = px / 3;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(px, px);
        layoutParams.leftMargin = margin;
        layoutParams.topMargin = margin;
        imageView.setLayoutParams(layoutParams);

        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        imageView.setImageResource(R.drawable.ad_deals_interstitial_top_left_close_button);

        int padding = px / 6;
        imageView.setPadding(padding, padding, padding, padding);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses the dialog; onAdClosed comes from the dismiss listener.
                _dialog.dismiss();
            }
        });

        addView(imageView);
    }

    private void initDialog() {
        // Full-screen theme with no title bar.
        _dialog = new Dialog(_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        _dialog.setContentView(this);

        // Fires on every dismissal, whether from the back key, the close button or an ad click.
        _dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                _interstitialListener.onAdClosed();
            }
        });
    }

    private FrameLayout.LayoutParams generateLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Valid only after the three-argument constructor, which creates the dialog.
     */
    public void show() {
        _dialog.show();
    }

}
