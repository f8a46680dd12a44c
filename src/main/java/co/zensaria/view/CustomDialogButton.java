/*
 * Builds a button-like frame from an inflated icon-and-text layout and styles it from XML
 * attributes: overall padding, icon and icon padding, label, text size and padding, and extra
 * space below the text. When it is created without attributes, it keeps whatever the inflated
 * layout defines.
 */
package co.zensaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zensaria.R;

public class CustomDialogButton extends FrameLayout {

    public CustomDialogButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_custom_dialog_button, this);

        ImageView icon = (ImageView)root.findViewById(R.id.icon);
        TextView text = (TextView)root.findViewById(R.id.text);

        // Dimensions arrive in pixels as floats and the int casts truncate them, so 12.7 px
        // becomes 12.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CustomDialogButton);
            float padding = attributes.getDimension(R.styleable.CustomDialogButton_android_padding, 0);
            int iconDrawableResId = attributes.getResourceId(R.styleable.CustomDialogButton_icon, 0);
            String textStr = attributes.getString(R.styleable.CustomDialogButton_text);
            // Falls back to the inflated text size, so leaving the attribute out keeps the
            // layout's own size.
            float textSize = attributes.getDimension(R.styleable.CustomDialogButton_android_textSize, text.getTextSize());
            float textPadding = attributes.getDimension(R.styleable.CustomDialogButton_textPadding, 0);
            float iconPadding = attributes.getDimension(R.styleable.CustomDialogButton_iconPadding, 0);
            float spacing = attributes.getDimension(R.styleable.CustomDialogButton_spacing, 0);

            icon.setImageResource(iconDrawableResId);
            icon.setPadding((int)iconPadding, (int)iconPadding, (int)iconPadding, (int)iconPadding);

            text.setText(textStr);
            // The pixel unit matches getDimension, which has already converted the attribute to
            // pixels.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            text.setPadding((int)textPadding, (int)textPadding, (int)textPadding, (int)textPadding);

            // The cast holds only while the text's parent in the inflated layout is a
            // LinearLayout. Spacing is added on top of any bottom margin the text already has.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)text.getLayoutParams();
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + (int)spacing);

            root.setPadding((int)padding, (int)padding, (int)padding, (int)padding);

            // Hands the attribute array back for reuse; it must not be read after this.
            attributes.recycle();
        }
    }

    public CustomDialogButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomDialogButton(Context context) {
        this(context, null, 0);
    }
}
