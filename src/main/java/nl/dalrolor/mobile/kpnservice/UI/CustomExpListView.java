package nl.dalrolor.mobile.kpnservice.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import nl.dalrolor.mobile.kpnservice.R;

/**
 * ExpandableListView whose measured size is capped at 960 by 600, whatever the parent offers.
 */
public class CustomExpListView  extends ExpandableListView {
	int intGroupPosition, intChildPosition, intGroupid;
	
	public CustomExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomExpListView(Context context) {
		super(context);
	}

	public CustomExpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Styling is applied only when the three-argument constructor is used; the inflater calls
		// the two-argument one.
		setCacheColorHint(android.R.color.transparent);
        setBackgroundResource(R.drawable.bottom_list_view_selector);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The incoming specs are ignored, so the list never grows past 960 wide or 600 high, even
	    // inside a larger parent.
	    super.onMeasure(MeasureSpec.makeMeasureSpec(960, MeasureSpec.AT_MOST),
	            MeasureSpec.makeMeasureSpec(600, MeasureSpec.AT_MOST));
	}
    
}
