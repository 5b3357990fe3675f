package nl.dalrolor.mobile.kpnservice.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.UI.animation.CrumbsAnimation;

/**
 * <ul>
 *     <li>This class is custom OnTouchListener for main list screen.
 *     It used for detect scroll direction and send cross navigation animation command depending on direction of Scroll.</li>
 * </ul>
 */
public class BodyOnTouchListener implements View.OnTouchListener {
    private static final String TAG = BodyOnTouchListener.class.getSimpleName();
    public static final int SCROLL_DOWN = 1;
    public static final int SCROLL_UP = 2;
    /** Base context */
    private Context mContext;
    /** Animation of cross navigation */
    private CrumbsAnimation mCrumbsAnimation;
    /** Reference for cross navs view */
    private View mCrumbsWrapper;
    /** Bottom panel view wrapper */
    private View mBottomPanel;
    /** Wrapper for list of crumbs */
    private View mHorizontalScrollView;
    /** Identifies the type of scroll which last setting  */
    private int mScrollDirection;
    /** Last Y position on touch */
    private int mLastMotionY;
    /** Identifies an animation state */
    private boolean animationRuning = false;
    /**
     * Identifies animation state
     */
    private boolean isCrumbsAnimated = false;

    /**
     * Construction errors are printed and swallowed, which can leave mCrumbsAnimation null for
     * later calls.
     */
    public BodyOnTouchListener(Context context, View crumbsWrapper) {
        try {
            mContext = context;
            mCrumbsWrapper = crumbsWrapper;
            mHorizontalScrollView = crumbsWrapper.findViewById(R.id.hozizontal_scroll_view);
            mCrumbsAnimation = new CrumbsAnimation(mContext, mCrumbsWrapper);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Depends on the two-argument constructor having created mCrumbsAnimation; if that failed,
     * setBottomPanel throws.
     */
    public BodyOnTouchListener(Context context, View crumbsWrapper, View bottomPanel) {
        this(context, crumbsWrapper);

        mBottomPanel = bottomPanel;
        mCrumbsAnimation.setBottomPanel(bottomPanel);
    }

    /*
     * Implements touch listener, which will
     * detect direction of scroll and send
     * command to CrumbsAnimation for animate list
     * depending on detected direction
     *
     * @param View v             - listened View object
     * @param MotionEvent event  - object with data about touch
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int y = (int) event.getY();
        int DELTA_MOVE;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the gesture starts; every later move is measured against this
                // point, which is not updated during the move.
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                try {
                    float currentY = Math.abs(event.getY());
                    float delta = currentY - Math.abs(mLastMotionY);
                    // 10 dp in pixels, e.g. 10 * 2.0 density = 20 px, so the threshold scales
                    // with screen density.
                    DELTA_MOVE= getPixelFromDp(10);
                    // No new direction is sent while an animation is running, so a fast drag
                    // cannot queue up several animations.
                    if (!mCrumbsAnimation.isAnimationRun) {
                        if (Math.abs(delta) > DELTA_MOVE) {
                            // A finger moving down the screen (growing Y) counts as SCROLL_DOWN.
                            if (event.getY() > mLastMotionY) {
                                mScrollDirection = SCROLL_DOWN;
                            } else {
                                mScrollDirection = SCROLL_UP;
                            }
                            mCrumbsAnimation.animateCrumbs(mScrollDirection);
                        }
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }

        }
        return false;
    }

    /**
     * Multiplies by density, so it converts dp to pixels: 10 at density 1.5 gives 15.
     */
    public int getPixelFromDp(int dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density);
    }
}
