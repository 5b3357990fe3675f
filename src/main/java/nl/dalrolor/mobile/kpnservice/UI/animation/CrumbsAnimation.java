/*
 * Slides the crumbs view (top panel) down into view and back up and, when a bottom panel is set,
 * slides that panel up from below and back down at the same time. animateCrumbs starts the
 * translate animations. It is guarded by isAnimationRun and by correctDirection, which makes show
 * and hide alternate. When a show ends, its listener scrolls the crumbs to the right and schedules
 * a hide 3000 ms later on a Timer. That timer task posts back through mHandler to call
 * animateCrumbs(SCROLL_UP). A hide ends by making the panel GONE and clearing its animation.
 */
package nl.dalrolor.mobile.kpnservice.UI.animation;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.utils.BodyOnTouchListener;

/**
 * Animation controller of top and bottom panel
 * Offers public methods for animating #mCrumbsView(top panel) and #mBottomPanel(bottom panel)
 * public method: #setCrumbsView(View crumbsView) - set #mCrumbsView
 *                #setAnimDuration(long anim_duration) - set #mDuration
 *                #setBottomPanel(View bottom_panel) - set #mBottomPanel
 *                #animateCrumbs(int direction) - animate top panel via direction
 */
public class CrumbsAnimation {

	private static final String TAG = CrumbsAnimation.class.getSimpleName();
	private static final int Y_OFFSET = 34;
	private static final int BOTTOM_PANEL_OFFSET = 45;
	private Context mContext;
	private View mCrumbsView;
	private long mDuration = 500;
	private View mBottomPanel;
	/**
	 * Last direction accepted by animateCrumbs; 0 until the first call, and compared by
	 * correctDirection to refuse a repeat.
	 */
	private int mDirection;
	/**
	 * Bound to the thread that constructs this object, so timer tasks posted through it run
	 * animateCrumbs on that thread rather than the Timer's.
	 */
	private Handler mHandler = new Handler();
	private Timer mTimer;

	/**
	 * Set true when animateCrumbs accepts a call and again when an animation starts, and false
	 * when any animation ends; while true, animateCrumbs ignores new calls.
	 */
	public boolean isAnimationRun = false;
	public boolean crumbsVisible = false;

	public enum ViewType {
		TOP_PANEL,
		BOTTOM_PANEL
	}

	/**
	 * Custom animation listener for panel animation
	 */
	private class CrumbsAnimationListener implements Animation.AnimationListener {

		private final String TAG = CrumbsAnimationListener.class.getSimpleName();
		private int mDirection;
		private View mCurrentView;
		private CrumbsAnimation.ViewType mViewType;

		public CrumbsAnimationListener(int direction, View current_view, CrumbsAnimation.ViewType view_type) {
			mDirection = direction;
			mCurrentView = current_view;
			mViewType = view_type;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			isAnimationRun = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			try {
				// Both the top and bottom listeners reach this branch on a show, but each getTimer
				// call cancels the previous timer, so only one hide task stays scheduled; a later
				// show replaces a pending hide the same way.
				if (mDirection == BodyOnTouchListener.SCROLL_DOWN) {
					scrollCrumbsToRight();
					getTimer().schedule(new HideCrumbsTimerTask(), 3000);

				} else {
					// Hiding ends with GONE plus clearAnimation, which drops the retained
					// fill-after offset along with the view's space in the layout.
					mCurrentView.setVisibility(View.GONE);
					mCurrentView.clearAnimation();
				}

			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			// Reset even when the try block threw, so a failed end does not block every later
			// animateCrumbs call.
			isAnimationRun = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		private void scrollCrumbsToRight() {

			// Only LinearLayout panels are scrolled, so the bottom panel is skipped unless it is
			// one; the view must contain the hozizontal_scroll_view child, and the scroll runs 100
			// ms later.
			if(mCurrentView != null && mCurrentView instanceof LinearLayout) {
				mCurrentView.postDelayed(new Runnable() {

					@Override
					public void run() {
						((HorizontalScrollView) mCurrentView.findViewById(R.id.hozizontal_scroll_view)).fullScroll(View.FOCUS_RIGHT);
					}
				}, 100);
			}
		}
	}

	/**
	 * Custom translate animation that redrawn breadcrumbs view
	 */
	private class CrumbsTranslateAnimation extends TranslateAnimation {

		public CrumbsTranslateAnimation(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public CrumbsTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}

		public CrumbsTranslateAnimation(int fromXType, float fromXValue, int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
			super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Invalidates the crumbs view and, if set, the bottom panel on every frame, whichever
			// view this animation is attached to; mCrumbsView must be non-null here.
			mCrumbsView.invalidate();
			if(mBottomPanel != null) {
				mBottomPanel.invalidate();
			}

		}
	}

	/**
	 * Init breadcrumbs view and drawing cache for optimization
	 *
	 * @param context
	 * @param crumbs_view breadcrumbs view
	 */
	public CrumbsAnimation(Context context, View crumbs_view) {

		try {
			mCrumbsView = crumbs_view;
			mCrumbsView.setDrawingCacheEnabled(true);
			mContext = context;

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling the old Timer discards any hide task still waiting on it, so the fresh Timer
	 * returned is the only one that can fire.
	 */
	public Timer getTimer() {

		if(mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		return mTimer;
	}

	public View getCrumbsView() {
		return mCrumbsView;
	}

	public void setCrumbsView(View mCrumbsView) {
		this.mCrumbsView = mCrumbsView;
	}

	public View getBottomPanel() {
		return mBottomPanel;
	}

	public void setBottomPanel(View mBottomPanel) {
		this.mBottomPanel = mBottomPanel;
	}

	public long getAnimDuration() {
		return mDuration;
	}

	public void setAnimDuration(long mDuration) {
		this.mDuration = mDuration;
	}

	/**
	 * Start breadcrumbs view animation. Animation can visible and hide breadcrumbs view.
	 * Animation run if all parameters are correct and breadcrumbs view doesn't occupy side
	 *
	 * @param direction show breadcrumbs is SCROLL_DOWN, any other value hides them
	 */
	public void animateCrumbs(int direction) {

		// Calls made during a running animation or in the wrong order are dropped silently, with
		// no queueing.
		if (!isAnimationRun && correctDirection(direction)) {
			isAnimationRun = true;

			mDirection = direction;
			Animation animation;

			if (direction == BodyOnTouchListener.SCROLL_DOWN) {
				// Y goes from -1 to 0 times the view's own height: a 60 px panel starts 60 px
				// above its place and slides down into it; the hide branch reverses that.
				animation = new CrumbsTranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			} else {
				animation = new CrumbsTranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			}

			animation.setAnimationListener(new CrumbsAnimationListener(direction, mCrumbsView, ViewType.TOP_PANEL));
			animation.setDuration(getAnimDuration());
			// Fill-after keeps the end offset once finished, so a shown panel stays in place and a
			// hidden one stays off-screen until the listener clears it.
			animation.setFillAfter(true);

            if(mBottomPanel != null) {
                animateBottomPanel(direction);
            }
			mCrumbsView.startAnimation(animation);
			// Set INVISIBLE right after the animation starts in both directions; the hide listener
			// later turns it GONE, and nothing in this class sets it VISIBLE.
			mCrumbsView.setVisibility(View.INVISIBLE);
		}
	}

	private void animateBottomPanel(int direction) {
		Animation animation;

		if (direction == BodyOnTouchListener.SCROLL_DOWN) {
			// Mirror of the top panel: from +1 own height, just below its place, up to 0 on show,
			// and back down on hide.
			animation = new CrumbsTranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		} else {
			animation = new CrumbsTranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		}

		animation.setAnimationListener(new CrumbsAnimationListener(direction, mBottomPanel, ViewType.BOTTOM_PANEL));
		animation.setDuration(getAnimDuration());
		animation.setFillAfter(true);

		mBottomPanel.startAnimation(animation);
		mBottomPanel.setVisibility(View.INVISIBLE);
	}

	/**
	 * Before the first call mDirection is 0 and only SCROLL_DOWN is accepted; after that a call is
	 * refused only when it repeats the last direction, so show and hide must alternate.
	 */
	private boolean correctDirection(int direction) {
		boolean correct = true;

		if (mDirection != 0) {
			if (mDirection == direction) {
				correct = false;
			}

		} else if (direction != BodyOnTouchListener.SCROLL_DOWN) {
			correct = false;
		}
		return correct;
	}

	private class HideCrumbsTimerTask extends TimerTask {

		@Override
		public void run() {

			// The TimerTask runs on the Timer's background thread, so it only posts; animateCrumbs
			// then runs on mHandler's thread and still goes through the isAnimationRun and
			// direction checks.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					animateCrumbs(BodyOnTouchListener.SCROLL_UP);
				}
			});
		}
	}
}
