// Stand-in for the support library's DrawerLayout: a FrameLayout whose first child is the content
// and whose children with layout_gravity "start" (or "end") are drawers, shown on open and hidden
// on close, without the sliding animation or drag gestures. Only the members the app calls.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    /** Told when a drawer opens or closes. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);
        void onDrawerOpened(View drawerView);
        void onDrawerClosed(View drawerView);
        void onDrawerStateChanged(int newState);
    }

    public static class SimpleDrawerListener implements DrawerListener {
        @Override public void onDrawerSlide(View drawerView, float slideOffset) { }
        @Override public void onDrawerOpened(View drawerView) { }
        @Override public void onDrawerClosed(View drawerView) { }
        @Override public void onDrawerStateChanged(int newState) { }
    }

    private static final int SCRIM_COLOR = 0x99000000;

    private DrawerListener mListener;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawerListener(DrawerListener listener) {
        mListener = listener;
    }

    /** The shadow is not drawn here. */
    public void setDrawerShadow(int resId, int gravity) { }

    public void setDrawerShadow(Drawable shadowDrawable, int gravity) { }

    public void openDrawer(View drawerView) {
        setOpen(checkDrawer(drawerView), true);
    }

    public void openDrawer(int gravity) {
        setOpen(checkDrawer(findDrawer(gravity)), true);
    }

    public void closeDrawer(View drawerView) {
        setOpen(checkDrawer(drawerView), false);
    }

    public void closeDrawer(int gravity) {
        setOpen(checkDrawer(findDrawer(gravity)), false);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child)) setOpen(child, false);
        }
    }

    public boolean isDrawerOpen(View drawer) {
        return isDrawerView(drawer) && drawer.getVisibility() == VISIBLE;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    public boolean isDrawerVisible(View drawer) {
        return isDrawerOpen(drawer);
    }

    public boolean isDrawerVisible(int gravity) {
        return isDrawerOpen(gravity);
    }

    // Drawers start closed.
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child)) child.setVisibility(GONE);
    }

    // While a drawer is open, a touch outside it closes the drawers and goes no further.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View open = openDrawerView();
        if (open != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX(), y = ev.getY();
            boolean inside = x >= open.getLeft() && x < open.getRight()
                    && y >= open.getTop() && y < open.getBottom();
            if (!inside) {
                closeDrawers();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return openDrawerView() != null || super.onTouchEvent(ev);
    }

    // The content is dimmed below an open drawer.
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (child == getChildAt(0) && !isDrawerView(child) && openDrawerView() != null) {
            canvas.drawColor(SCRIM_COLOR);
        }
        return result;
    }

    private void setOpen(View drawer, boolean open) {
        if ((drawer.getVisibility() == VISIBLE) == open) return;
        drawer.setVisibility(open ? VISIBLE : GONE);
        invalidate();
        if (mListener != null) {
            mListener.onDrawerSlide(drawer, open ? 1f : 0f);
            if (open) mListener.onDrawerOpened(drawer); else mListener.onDrawerClosed(drawer);
            mListener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    private View openDrawerView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerOpen(child)) return child;
        }
        return null;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && absoluteGravity(child) == wanted) return child;
        }
        return null;
    }

    private View checkDrawer(View view) {
        if (!isDrawerView(view)) {
            throw new IllegalArgumentException("View " + view + " is not a sliding drawer");
        }
        return view;
    }

    private boolean isDrawerView(View child) {
        if (child == null || child.getParent() != this) return false;
        int g = absoluteGravity(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    private int absoluteGravity(View child) {
        if (!(child.getLayoutParams() instanceof FrameLayout.LayoutParams)) return 0;
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
    }
}
