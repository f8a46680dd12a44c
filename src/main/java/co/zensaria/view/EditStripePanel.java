/*
 * A slide-down panel that edits one Stripe's frame size, frame colour and posterize level, writes
 * each change into the Stripe and reports it to a listener. setStripe must come before any user
 * input, because the handlers write to the Stripe it stores. The three values are reported at
 * different moments: frame size on each drag step, posterize level when the thumb is released, and
 * colour when the colour picker closes. show and hide slide the content view and drop any call
 * made while an animation is running; a tap outside the content hides the panel. Only the frame
 * colour is kept in saved instance state.
 */
package co.zensaria.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import co.zensaria.R;
import co.zensaria.model.Stripe;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

public class EditStripePanel extends LinearLayout implements View.OnClickListener, ColorPickerDialog.OnColorChangedListener, SeekBar.OnSeekBarChangeListener, DialogInterface.OnDismissListener {

    /**
     * Reported values are the range minimum plus the seek progress, so with both minimums at zero
     * they equal the progress.
     */
    public interface OnEditPanelValueChangedListener {
        void onFrameSizeChanged(int borderSize);
        void onFrameColorChanged(int frameColor);
        void onPosterizeLevelChanged(int posterizeLevel);
    }

    /**
     * Seek bars run from 0 to the MAX values, so frame size spans 0–10 and posterize level 0–100.
     */
    private static final int MIN_FRAME_SIZE = 0;
    private static final int MAX_FRAME_SIZE = 10;
    private static final int MIN_POSTERIZE_LEVEL = 0;
    private static final int MAX_POSTERIZE_LEVEL = 100;

    private SeekBar frameSizeSeek;
    private SeekBar posterizeSeek;
    private Stripe stripe;
    private ImageView colorImageView;
    private int currentFrameColor;
    private OnEditPanelValueChangedListener onEditPanelValueChangedListener;
    private View content;

    public EditStripePanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EditStripePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditStripePanel(Context context) {
        super(context);
        init(context);
    }

    public int getCurrentFrameColor() {
        return currentFrameColor;
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.panel_edit_stripe, this);
        content = findViewById(R.id.panel_content);

        // The area around the content; tapping it closes the panel.
        View outside = findViewById(R.id.outside);
        outside.setOnClickListener(this);

        content.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true; // consume touches so the panel doesn't hide
            }
        });

        frameSizeSeek = (SeekBar)findViewById(R.id.frame_size_seek);
        posterizeSeek = (SeekBar)findViewById(R.id.posterize_seek);
        frameSizeSeek.setOnSeekBarChangeListener(this);
        posterizeSeek.setOnSeekBarChangeListener(this);
        frameSizeSeek.setMax(MAX_FRAME_SIZE);
        posterizeSeek.setMax(MAX_POSTERIZE_LEVEL);

        colorImageView = (ImageView)findViewById(R.id.frame_color_iv);
        colorImageView.setOnClickListener(this);
    }

    /**
     * Loads a Stripe into the controls. setProgress here reports fromUser as false, so
     * onProgressChanged neither writes back to the Stripe nor calls the listener.
     */
    public void setStripe(Stripe stripe) {
        this.stripe = stripe;

        frameSizeSeek.setProgress(stripe.getFrameSize());
        currentFrameColor = stripe.getFrameColor();
        posterizeSeek.setProgress(stripe.getPosterizeLevel());

        colorImageView.setBackgroundColor(currentFrameColor);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.frame_color_iv:
                // Opens on the current colour; this panel listens both for each colour change and
                // for the dialog closing.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), currentFrameColor);
                colorPickerDialog.setAlphaSliderVisible(false); // There won't be any alpha
                colorPickerDialog.setAlphaSliderVisible(false);
                colorPickerDialog.setOnColorChangedListener(this); // Add OnColorChangeListener
                colorPickerDialog.setOnDismissListener(this); // Add onDismissListener
                colorPickerDialog.show();
                break;
            case R.id.outside:
                hide(true);
                break;
        }
    }

    /**
     * For the host's back handling: true means the visible panel took the press and began hiding,
     * and false means it was not shown.
     */
    public boolean onBackPressed() {
        if (isShown()) {
            hide(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs as the user moves through the picker. The Stripe and the swatch follow every change,
     * while the listener hears only the final colour, in onDismiss.
     */
    @Override
    public void onColorChanged(int color) {
        // Store current color and save it to the stripe
        stripe.setFrameColor(color);
        currentFrameColor = color;

        // Update bg colour
        colorImageView.setBackgroundColor(currentFrameColor);
    }

    /**
     * A non-null content animation means a slide is still running, so the call is dropped; for
     * example, hide called during the slide-in does nothing. onAnimationEnd clears the animation,
     * which lets later calls through.
     */
    public void show(boolean withAnimation) {
        if (withAnimation) {
            if (content.getAnimation() != null) {
                return; // skip animation
            }

            // Made visible before sliding in so the content is drawn during the animation.
            setVisibility(VISIBLE);
            Animation animSlideDownCamera = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
            animSlideDownCamera.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    content.clearAnimation();
                }

                @Override public void onAnimationRepeat(Animation animation) {}
            });

            content.startAnimation(animSlideDownCamera);
        } else {
            setVisibility(VISIBLE);
        }
    }
    /**
     * Mirrors show, except that visibility becomes GONE only when the slide-out ends, so the panel
     * stays on screen while it moves.
     */
    public void hide(boolean withAnimation) {
        if (withAnimation) {
            if (content.getAnimation() != null) {
                return; // skip animation
            }
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(GONE);
                    content.clearAnimation();
                }

                @Override public void onAnimationRepeat(Animation animation) {}
            });
            content.startAnimation(animation);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only user drags count here, and only for frame size; posterize changes are handled on
        // release instead.
        if (fromUser) {
            if (seekBar.getId() == R.id.frame_size_seek) {
                int framSize = seekBar.getProgress();
                stripe.setFrameSize(framSize);

                onEditPanelValueChangedListener.onFrameSizeChanged(MIN_FRAME_SIZE + framSize);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Posterize level is applied only once the user releases the seek bar
        if (seekBar.getId() == R.id.posterize_seek) {
            // Runs for both seek bars but acts only on posterize, and it reports the level even if
            // the thumb ended where it started.
            int posterizeLevel = seekBar.getProgress();
            stripe.setPosterizeLevel(posterizeLevel);

            onEditPanelValueChangedListener.onPosterizeLevelChanged(MIN_POSTERIZE_LEVEL + posterizeLevel);
        }
    }

    /**
     * Fires whenever the picker closes, whether or not the colour changed, and reports the colour
     * held at that moment.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (onEditPanelValueChangedListener != null) {
            onEditPanelValueChangedListener.onFrameColorChanged(currentFrameColor);
        }
    }

    /**
     * Adds only the frame colour to the default view state.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.color = currentFrameColor;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState ss = (SavedState)state;

        super.onRestoreInstanceState(ss.getSuperState());

        currentFrameColor = ss.color;
    }

    static class SavedState extends BaseSavedState {
        int color;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            color = in.readInt();
        }

        /**
         * Fields must be written in the order the Parcel constructor reads them: parent state
         * first, then the colour.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(color);
        }

        /**
         * The platform rebuilds the saved state from a Parcel through this CREATOR.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public void setOnEditPanelValueChangedListener(EditStripePanel.OnEditPanelValueChangedListener onEditPanelValueChangedListener) {
        this.onEditPanelValueChangedListener = onEditPanelValueChangedListener;
    }
}
