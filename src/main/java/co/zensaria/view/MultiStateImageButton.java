/*
 * An ImageView that moves to the next drawable on each click, wraps back to the first, and then
 * passes the click on to any listener the caller set. It registers itself as the view's real click
 * listener, while its own setOnClickListener only stores the caller's listener, so the cycling
 * always runs first. setStateListResources must be called before the first click.
 */
package co.zensaria.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MultiStateImageButton extends ImageView implements View.OnClickListener {

    private final Resources res;
    private int[] stateImageDrawableResources;
    private Drawable[] stateImageDrawables;
    private int currentStateIndex;
    private OnClickListener onClickListener;

    public int[] getStateImageDrawableResources() {
        return stateImageDrawableResources;
    }

    public MultiStateImageButton(Context context) {
        this(context, null);
    }

    public MultiStateImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        res = context.getResources();
        currentStateIndex = 0;
        super.setOnClickListener(this); // Ensure to catch the click
    }

    /**
     * Null or empty input is ignored and the previous states are kept. All drawables are loaded
     * here rather than on each click.
     */
    public void setStateListResources(int[] resources) {
        if (resources != null && resources.length != 0) {
            stateImageDrawableResources = resources;

            stateImageDrawables = new Drawable[resources.length];

            for (int i = 0; i < resources.length; ++i) {
                stateImageDrawables[i] = res.getDrawable(resources[i]);
            }

            // Always starts again at the first state and shows its image.
            currentStateIndex = 0;
            setImageDrawable(stateImageDrawables[0]);
        }
    }

    /**
     * Stores the listener instead of installing it, so this class's onClick stays the one the view
     * calls.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        // Example with three states: 0 → 1 → 2, then 3 equals the length and wraps to 0.
        currentStateIndex++;
        if (currentStateIndex == stateImageDrawableResources.length) {
            currentStateIndex = 0;
        }

        setImageDrawable(stateImageDrawables[currentStateIndex]);

        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
