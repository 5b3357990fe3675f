// Stand-in for the Android support library's PagerAdapter: the pages of a ViewPager (count,
// titles, and the page made for a position). Only the members the app and the
// pagerslidingtabstrip library call, plus the few the stand-in ViewPager uses.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** getItemPosition: the page stays as it is. */
    public static final int POSITION_UNCHANGED = -1;
    /** getItemPosition: the page is gone; notifyDataSetChanged makes it anew. */
    public static final int POSITION_NONE = -2;

    /** The pager showing this adapter, told of notifyDataSetChanged. */
    ViewPager mPager;

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    /** Makes the page for a position in the container; returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Takes away the page that instantiateItem made. */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /** Called after the pager has made or taken away its pages. */
    public void finishUpdate(ViewGroup container) {
    }

    public void notifyDataSetChanged() {
        if (mPager != null) mPager.dataSetChanged();
    }
}
