/*
 * Toggle button built on ImageTextView that flips a checked state on each click and repaints
 * itself. When checked it shows a filled background, light text and an untinted icon. When
 * unchecked it restores the text colours and background captured at construction and tints the
 * icon. A state-changed listener is told before and after each click, and it can call
 * cancelStateChange from its pre callback to keep the current state. Disabling forces the
 * unchecked state and dims everything. The checked flag and the attribute text survive an
 * instance-state save and restore through SavedState.
 */
package co.zensaria.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.zensaria.R;

public class SocialToggleButton extends ImageTextView implements View.OnClickListener {
    public static final int SIDE_LEFT = 0;
    public static final int SIDE_RIGHT = 1;
    private LinearLayout textLayout;
    private TextView attributeText;
    private boolean isChecked;
    private int side;
    private ColorStateList originalTextColors;
    private ColorStateList originalAttributeTextColors;
    private Drawable originalBackground;
    private OnStateChangedListener onStateChangedListener;
    /**
     * Set by cancelStateChange and consumed by the next onClick, which resets it whether or not a
     * flip was blocked.
     */
    private boolean cancelChange;
    private String site;

    public SocialToggleButton(Context context) {
        this(context, null);
    }

    public SocialToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_social_toggle_button);

        attributeText = (TextView) getRoot().findViewById(R.id.attribute);
        // Hidden straight after lookup, so the attribute line takes no space until
        // setTextAttribute gives it text.
        clearTextAttribute();
        textLayout = (LinearLayout) getRoot().findViewById(R.id.text_layout);

        // Captured before the first setChecked repaints the view, so these are the layout's own
        // colours and background, which the unchecked and disabled states are rebuilt from.
        originalTextColors = getText().getTextColors();
        originalAttributeTextColors = attributeText.getTextColors();
        originalBackground = getRoot().getBackground();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SocialToggleButton);

        if(a != null) {
            // A missing side attribute falls back to SIDE_LEFT.
            side = a.getInt(R.styleable.SocialToggleButton_side, SIDE_LEFT);
            a.recycle();
        }

        setIconSide(side);

        setOnClickListener(this);
        setChecked(false);
    }

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * Only SIDE_LEFT rearranges anything. The text layout loses LEFT_OF (passing 0 clears a rule),
     * is placed right of the image and pushes its content right, and the image loses
     * ALIGN_PARENT_RIGHT and takes the dimension as its right margin. SIDE_RIGHT keeps the layout
     * as inflated.
     */
    private void setIconSide(int side) {
        if(side == SIDE_LEFT) {
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
            textLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            textLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.image);
            textLayout.setLayoutParams(textLayoutParams);
            textLayout.setGravity(Gravity.RIGHT);

            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) getImage().getLayoutParams();
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            int socialButtonImageMargin = getResources().getDimensionPixelOffset(R.dimen.social_button_image_margin);
            imageLayoutParams.setMargins(0, imageLayoutParams.topMargin, socialButtonImageMargin, imageLayoutParams.bottomMargin);
            getImage().setLayoutParams(imageLayoutParams);
        }

    }

    public void setTextAttribute(String attribute) {
        // Null or empty text hides the line exactly as clearTextAttribute does.
        if(attribute != null && attribute.length() > 0) {
            attributeText.setVisibility(VISIBLE);
            attributeText.setText(attribute);
        } else {
            attributeText.setVisibility(GONE);
            attributeText.setText("");
        }
    }

    public void clearTextAttribute() {
        attributeText.setVisibility(GONE);
        attributeText.setText("");
    }

    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Repaints from isChecked, replacing the dimmed colours of a previous disable.
        if(enabled) {
            setColorState();
        } else {
            // Unchecking comes first because setChecked repaints through setColorState; called
            // afterwards, it would overwrite the dimmed colours set below.
            setChecked(false);
            getImage().setColorFilter(getResources().getColor(R.color.black_transparent_light), PorterDuff.Mode.SRC_ATOP);
            // Alpha 59 of 255 keeps about 23% opacity of the original default colour, so opaque
            // black becomes argb(59,0,0,0). Only the default colour is used, so per-state colours
            // of the list are lost until the button is enabled again.
            getText().setTextColor(
                    Color.argb(59,
                            Color.red(originalTextColors.getDefaultColor()),
                            Color.green(originalTextColors.getDefaultColor()),
                            Color.blue(originalTextColors.getDefaultColor())
                    )
            );
            attributeText.setTextColor(
                    Color.argb(59,
                            Color.red(originalAttributeTextColors.getDefaultColor()),
                            Color.green(originalAttributeTextColors.getDefaultColor()),
                            Color.blue(originalAttributeTextColors.getDefaultColor())
                    )
            );
        }
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
        setColorState();
    }

    /**
     * Paints from isChecked alone; it is shared by setChecked and by enabling, so both always
     * produce the same look for the same flag.
     */
    private void setColorState() {
        if(isChecked) {
            int mainColor = getResources().getColor(R.color.white_dark);
            int bgColor = getResources().getColor(R.color.blue_light);

            //noinspection deprecation
            getImage().clearColorFilter();
            getText().setTextColor(mainColor);
            attributeText.setTextColor(mainColor);
            //noinspection deprecation
            getRoot().setBackgroundDrawable(new ColorDrawable(bgColor));
        } else {
            getImage().setColorFilter(getResources().getColor(R.color.black_light), PorterDuff.Mode.SRC_ATOP);
            getText().setTextColor(originalTextColors);
            attributeText.setTextColor(originalAttributeTextColors);
            //noinspection deprecation
            getRoot().setBackgroundDrawable(originalBackground);
        }
    }

    public void cancelStateChange() {
        cancelChange = true;
    }

    @Override
    public void onClick(View view) {
        if(onStateChangedListener != null) {
            // The pre callback gets the state as it is before the flip. Calling cancelStateChange
            // inside it stops the flip for this click only.
            onStateChangedListener.onPreStateChanged(this, isChecked);
        }

        if(!cancelChange) {
            setChecked(!isChecked);
        }

        cancelChange = false;

        if(onStateChangedListener != null) {
            // Gets the resulting state, which equals the pre value when the change was cancelled.
            onStateChangedListener.onPostStateChanged(this, isChecked);
        }
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        // here goes our implementation of save state
        ss.checked = isChecked();
        // An empty attribute is saved as an empty string, and setTextAttribute turns that back
        // into a hidden line on restore.
        ss.attribute = attributeText.getText().toString();

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state handed back is the SavedState built in onSaveInstanceState; the site
        // is not part of it.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());

        // here goes our implementation of restore state
        setChecked(ss.checked);
        setTextAttribute(ss.attribute);
        requestLayout();
    }

    /**
     * Parcelable holder for the checked flag and attribute text on top of the superclass state.
     */
    static class SavedState extends BaseSavedState {
        boolean checked;
        String attribute;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The read order must mirror writeToParcel: superclass state, then the boxed checked
            // value, then the attribute string.
            checked = (Boolean)in.readValue(null);
            attribute = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // writeValue stores the boolean as a Boolean, which readValue returns for the cast in
            // the Parcel constructor.
            out.writeValue(checked);
            out.writeString(attribute);
        }

        /**
         * The Parcelable contract needs this CREATOR to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };


    }

    /**
     * The pre callback receives the state before the click and the post callback receives the
     * state after it.
     */
    public interface OnStateChangedListener {
        void onPreStateChanged(View v, boolean toChecked);
        void onPostStateChanged(View v, boolean checked);
    }

}
