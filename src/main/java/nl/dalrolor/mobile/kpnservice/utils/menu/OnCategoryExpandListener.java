/*
 * Keeps at most one group of an animated expandable list open: when a new group expands, the
 * previously expanded one collapses with animation and the new position is remembered.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.content.Context;
import android.widget.ExpandableListView;

import nl.dalrolor.mobile.kpnservice.UI.AnimatedExpandableListView;

public class OnCategoryExpandListener implements ExpandableListView.OnGroupExpandListener {
    AnimatedExpandableListView mExpListView;
    private Context mContext;
    /**
     * -1 means no group has been expanded yet, so the first expansion collapses nothing; expanding
     * the same group again also collapses nothing.
     */
    private int mLastExpandedPosition = -1;

    public OnCategoryExpandListener(AnimatedExpandableListView lv, Context context) {
        mExpListView = lv;
        mContext = context;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        if (mLastExpandedPosition != -1
                && groupPosition != mLastExpandedPosition) {

            mExpListView.collapseGroupWithAnimation(mLastExpandedPosition);
        }
        mLastExpandedPosition = groupPosition;
    }
}
