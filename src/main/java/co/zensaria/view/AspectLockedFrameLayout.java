package co.zensaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout that keeps its width / height at the set aspect ratio, as large as the space it is
 * given allows. With no ratio set it measures like a plain FrameLayout.
 */
public class AspectLockedFrameLayout extends FrameLayout {
    private double aspectRatio = 0;

    public AspectLockedFrameLayout(Context context) {
        super(context);
    }

    public AspectLockedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Width divided by height, e.g. 0.5 for a view twice as high as wide.
     */
    public void setAspectRatio(double aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (aspectRatio > 0 && !Double.isInfinite(aspectRatio)
                && (widthMode != MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.UNSPECIFIED)) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (widthMode == MeasureSpec.UNSPECIFIED) {
                width = (int) Math.round(height * aspectRatio);
            } else if (heightMode == MeasureSpec.UNSPECIFIED || width < height * aspectRatio) {
                height = (int) Math.round(width / aspectRatio);
            } else {
                width = (int) Math.round(height * aspectRatio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
