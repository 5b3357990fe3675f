/*
 * Lets the list be dragged past its top or bottom by a fixed distance, scaled to the screen
 * density. Each constructor computes the pixel limit once. Every over-scroll request then swaps in
 * that limit for the vertical one it was given and keeps the horizontal limit as passed.
 */
package nl.dalrolor.mobile.kpnservice.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that may be pulled a little past its ends and springs back (over-scroll of at most
 * MAX_Y_OVERSCROLL_DISTANCE dp).
 */
public class BounceListView extends ListView {
	private static final int MAX_Y_OVERSCROLL_DISTANCE = 100;

	private int mMaxYOverscrollDistance;

	public BounceListView(Context context) {
		super(context);
		initBounceListView(context);
	}

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBounceListView(context);
	}

	public BounceListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBounceListView(context);
	}

	private void initBounceListView(Context context) {
		final float density = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero. For example, density 1.5 gives 150 px and density 0.75
		// gives 75 px.
		mMaxYOverscrollDistance = (int) (density * MAX_Y_OVERSCROLL_DISTANCE);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only maxOverScrollY is replaced, so horizontal over-scroll keeps whatever limit the
		// caller passed.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
	}
}
