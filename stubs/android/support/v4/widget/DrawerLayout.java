// Stand-in for the support library's DrawerLayout (support-v4 r7 has none): the first child is the
// content, the second the drawer, hidden until openDrawer shows it over the content; a tap outside
// the open drawer closes it.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(1).setVisibility(GONE);
    }

    /** There is one drawer, at the edge its layout_gravity gives. */
    public void openDrawer(int gravity) {
        getChildAt(1).setVisibility(VISIBLE);
    }

    private boolean isOutsideOpenDrawer(MotionEvent event) {
        return getChildAt(1).getVisibility() == VISIBLE
                && (event.getX() < getChildAt(1).getLeft() || event.getX() >= getChildAt(1).getRight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return isOutsideOpenDrawer(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean outside = isOutsideOpenDrawer(event);
        if (outside && event.getActionMasked() == MotionEvent.ACTION_UP) {
            getChildAt(1).setVisibility(GONE);
        }
        return outside;
    }
}
