/*
 * Overlay with a description text and a share button that can be shown, hidden or toggled, with or
 * without a fade. isShown holds the requested visibility and is set before any fade starts, so
 * toggle and the fade-out's end callback act on the latest request. animationRunning makes
 * animated calls return early while a fade runs. Clicks on the share button go to an optional
 * StripeInfoOverlayActionListener.
 */
package co.zensaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zensaria.R;

public class StripeInfoOverlayView extends LinearLayout implements View.OnClickListener {
    /**
     * True from a fade's start callback to its end callback; show and hide with animation do
     * nothing while it is set.
     */
    private boolean animationRunning = false;
    /**
     * The requested state, which during a fade-out already reads false while the view is still
     * visible.
     */
    private boolean isShown = true;
    private TextView descriptionTextView;
    private View shareButton;

    private StripeInfoOverlayActionListener stripeInfoOverlayActionListener;

    public StripeInfoOverlayView(Context context) {
        this(context, null);
    }

    public StripeInfoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate layout
        View root = LayoutInflater.from(context).inflate(R.layout.view_photo_info_overlay, this);

        descriptionTextView = (TextView) root.findViewById(R.id.description);
        shareButton = root.findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);
    }

    public void setShareButtonVisibility(int visibility) {
        shareButton.setVisibility(visibility);
    }

    public void setDescriptionText(String description) {
        descriptionTextView.setText(description);
    }

    public void show(boolean withAnimation) {
        // The non-animated path ignores animationRunning and can run while a fade is in progress;
        // it ends that fade and drops the alpha a finished fade keeps.
        if(!withAnimation){
            clearAnimation();
            isShown = true;
            setVisibility(VISIBLE);
        } else {
            if(animationRunning) {
                return;
            }

            // Made visible before the fade-in starts, so a view left GONE by an earlier hide is
            // drawn while it fades in.
            setVisibility(VISIBLE);

            Animation fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.quick_fade_in);
            // fillAfter keeps the final alpha after the animation ends, instead of snapping back
            // to the view's normal alpha.
            fadeIn.setFillAfter(true);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation animation) {
                   animationRunning = true;
               }

               @Override
               public void onAnimationEnd(Animation animation) {
                   animationRunning = false;
               }

               @Override
               public void onAnimationRepeat(Animation animation) {
               }
           });
            isShown = true;
            startAnimation(fadeIn);
        }
    }

    public void hide(boolean withAnimation) {
        if(!withAnimation){
            // The non-animated hide only sets GONE; a fade-out still running sees isShown false at
            // its end and leaves the view GONE.
            isShown = false;
            setVisibility(GONE);
        } else {
            if(animationRunning) {
                return;
            }

            Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.quick_fade_out);
            fadeOut.setFillAfter(true);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationRunning = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only after the fade-out completes, so the view stays visible while
                    // fading, and not when a show came in meanwhile.
                    if (!isShown) {
                        setVisibility(GONE);
                    }
                    animationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            isShown = false;
            startAnimation(fadeOut);
        }
    }


    /**
     * Chooses from the requested state; an animated toggle during a running fade returns early
     * from show or hide and changes nothing.
     */
    public void toggle(boolean withAnimation) {
        if(isShown) {
            hide(withAnimation);
        } else {
            show(withAnimation);
        }
    }


    private void handleShareClick(){
        if(stripeInfoOverlayActionListener != null){
            stripeInfoOverlayActionListener.onShareButtonClicked(shareButton);
        }
    }

    public void setStripeInfoOverlayActionListener(StripeInfoOverlayActionListener stripeInfoOverlayActionListener){
        this.stripeInfoOverlayActionListener = stripeInfoOverlayActionListener;
    }

    @Override
    public void onClick(View v) {
        // Only the share button is wired to this listener, so other ids fall through silently.
        switch (v.getId()){
            case R.id.share_button:
                handleShareClick();
                break;
        }
    }

    /**
     * Overrides the platform View.isShown, which checks the visibility of this view and its
     * ancestors; here only the last requested state is returned.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    public interface StripeInfoOverlayActionListener {
        void onShareButtonClicked(View sender);
    }
}
