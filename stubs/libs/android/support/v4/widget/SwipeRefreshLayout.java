// Stand-in for the support library's SwipeRefreshLayout: a FrameLayout around one child. A
// downward drag of at least 64dp (DOWN, MOVEs, UP) while the child is at its top
// (child.canScrollVertically(-1) false) and the layout is enabled calls onRefresh; while
// refreshing, a static round indicator in the first scheme color is drawn at the top centre.
// No animation. Only the members the app calls.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private int[] mColors = {Color.BLACK};
    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mDensity;
    private float mDownY;
    private boolean mBeingDragged;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = getResources().getDisplayMetrics().density;
        mTriggerDistance = 64 * mDensity;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Color resource ids; the indicator uses the first one. */
    public void setColorScheme(int... colorResIds) {
        int[] colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i], null);
        }
        if (colors.length > 0) mColors = colors;
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    private boolean canChildScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        return child != null && child.canScrollVertically(-1);
    }

    private boolean pullAllowed() {
        return isEnabled() && !mRefreshing && !canChildScrollUp();
    }

    // Takes the gesture from the child once it is a downward drag beyond the touch slop.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pullAllowed() && ev.getY() - mDownY > mTouchSlop) mBeingDragged = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mBeingDragged = false;
                return pullAllowed();
            case MotionEvent.ACTION_MOVE:
                if (pullAllowed() && ev.getY() - mDownY > mTouchSlop) mBeingDragged = true;
                return true;
            case MotionEvent.ACTION_UP:
                boolean fire = mBeingDragged && pullAllowed() && ev.getY() - mDownY >= mTriggerDistance;
                mBeingDragged = false;
                if (fire) {
                    setRefreshing(true);
                    if (mListener != null) mListener.onRefresh();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                return true;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mRefreshing) return;
        float r = 20 * mDensity, cx = getWidth() / 2f, cy = 8 * mDensity + r;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1 * mDensity);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, mPaint);
        mPaint.setStrokeWidth(3 * mDensity);
        mPaint.setColor(mColors[0]);
        float a = r * 0.55f;
        canvas.drawArc(new RectF(cx - a, cy - a, cx + a, cy + a), -90, 270, false, mPaint);
    }
}
