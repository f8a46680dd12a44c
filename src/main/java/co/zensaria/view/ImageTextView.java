/*
 * A LinearLayout that inflates a layout chosen by the caller and fills in its text and image from
 * the ImageTextView XML attributes. The given layout must contain views with the ids root, text
 * and image.
 */
package co.zensaria.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.zensaria.R;

public class ImageTextView  extends LinearLayout {

    private final TextView text;
    private final ImageView image;
    private ViewGroup root;

    public ImageTextView(Context context, int layout) {
        this(context, null, layout);
    }

    public ImageTextView(Context context, AttributeSet attrs, int layout) {
        super(context, attrs);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating into this view returns this view itself, so root is then replaced by the inner
        // view with id root, and text and image are looked up beneath it.
        root = (ViewGroup)layoutInflater.inflate(layout, this);
        root = (ViewGroup)root.findViewById(R.id.root);
        text = (TextView)root.findViewById(R.id.text);
        image = (ImageView)root.findViewById(R.id.image);

        // Attributes that are not set yield null, which leaves the label empty and shows no image.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        if (attributes != null) {
            String name = attributes.getString(R.styleable.ImageTextView_text);
            Drawable drawable = attributes.getDrawable(R.styleable.ImageTextView_image);
            text.setText(name);
            image.setImageDrawable(drawable);
            attributes.recycle();
        }
    }

    public ViewGroup getRoot() {
        return root;
    }

    public ImageView getImage() {
        return image;
    }

    public TextView getText() {
        return text;
    }

}
