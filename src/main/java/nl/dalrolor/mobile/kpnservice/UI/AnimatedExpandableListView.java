package nl.dalrolor.mobile.kpnservice.UI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView of the drawer menu; OnCategoryExpandListener closes the previously open group
 * through collapseGroupWithAnimation.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Collapses the group straight away; no height animation is run.
	 *
	 * @return true if the group was expanded and is now collapsed
	 */
	public boolean collapseGroupWithAnimation(int groupPos) {
		// collapseGroup returns false and changes nothing when the group at groupPos is not
		// expanded. Callers may therefore pass the previously open group without checking it
		// first.
		return collapseGroup(groupPos);
	}
}
