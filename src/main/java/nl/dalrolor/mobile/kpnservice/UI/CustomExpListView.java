package nl.dalrolor.mobile.kpnservice.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import nl.dalrolor.mobile.kpnservice.R;

/**
 * ExpandableListView whose measured size is capped at 960 by 600, and at what the parent offers.
 */
public class CustomExpListView  extends ExpandableListView {
	int intGroupPosition, intChildPosition, intGroupid;
	
	public CustomExpListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.expandableListViewStyle);
	}

	public CustomExpListView(Context context) {
		super(context);
	}

	public CustomExpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// The inflater's two-argument constructor comes here too, with the platform's list style.
		setCacheColorHint(getResources().getColor(android.R.color.transparent));
        setBackgroundResource(R.drawable.bottom_list_view_selector);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The list never grows past 960 wide or 600 high, even inside a larger parent, nor past a
	    // smaller parent's size.
	    int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 960
	            : Math.min(960, MeasureSpec.getSize(widthMeasureSpec));
	    int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? 600
	            : Math.min(600, MeasureSpec.getSize(heightMeasureSpec));
	    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
	            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}
    
}
