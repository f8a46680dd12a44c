/*
 * Measures each visible child with an unlimited width and the parent's height spec less the
 * vertical padding, then places the children in child order from the left padding edge, each at
 * its measured size. onMeasure sums the children's widths and takes the tallest child as the
 * content height. onLayout skips GONE children the same way, so its positions match what was
 * measured. It reads the sizes stored by the preceding onMeasure, so it depends on measurement
 * having run first.
 */
package co.zensaria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children side by side from the left, each as high as the row allows and as wide as it
 * wants for that height. Children past the right edge are cut off.
 */
public class RowLayout extends ViewGroup {

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        // An UNSPECIFIED width lets each child choose its own width for the height it is given.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // getChildMeasureSpec combines the child's layout height with the parent's spec less
            // padding: e.g. a 100 px EXACTLY parent with 10 px top and bottom padding gives a
            // match_parent child exactly 80 px.
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, verticalPadding, child.getLayoutParams().height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }

        // resolveSize caps the wanted size at an AT_MOST limit or replaces it with an EXACTLY
        // size, so the summed width may exceed the width the layout finally gets.
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height + verticalPadding, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Nothing checks the right edge here: a child that runs past the layout's width still
            // gets its full measured bounds.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }
}
