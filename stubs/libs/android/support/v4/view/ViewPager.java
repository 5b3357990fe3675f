// Stand-in for the Android support library's ViewPager: a FrameLayout that shows only the
// current page of its PagerAdapter (no swiping between pages; setCurrentItem switches), and tells
// its page listener of the page shown. Only the members the app and the pagerslidingtabstrip
// library call.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    /** The object the adapter made for the page shown, or null. */
    private Object mCurPage;
    private OnPageChangeListener mListener;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            removePage();
            mAdapter.finishUpdate(this);
            mAdapter.mPager = null;
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.mPager = this;
            showPage();
            adapter.finishUpdate(this);
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        if (mAdapter == null || mAdapter.getCount() <= 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        if (item == mCurItem && mCurPage != null) return;
        boolean selected = item != mCurItem;
        removePage();
        mCurItem = item;
        showPage();
        mAdapter.finishUpdate(this);
        if (mListener != null) {
            if (selected) mListener.onPageSelected(item);
            mListener.onPageScrolled(item, 0f, 0);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    /** The adapter's notifyDataSetChanged: a page it reports gone is made anew. */
    void dataSetChanged() {
        int count = mAdapter.getCount();
        boolean selected = false;
        if (mCurPage != null && (mCurItem >= count
                || mAdapter.getItemPosition(mCurPage) == PagerAdapter.POSITION_NONE)) {
            removePage();
        }
        if (count > 0 && mCurItem >= count) {
            mCurItem = count - 1;
            selected = true;
        }
        if (mCurPage == null) showPage();
        mAdapter.finishUpdate(this);
        if (mListener != null && count > 0) {
            if (selected) mListener.onPageSelected(mCurItem);
            mListener.onPageScrolled(mCurItem, 0f, 0);
        }
    }

    private void showPage() {
        if (mAdapter.getCount() > mCurItem) {
            mCurPage = mAdapter.instantiateItem(this, mCurItem);
        }
    }

    private void removePage() {
        if (mCurPage != null) {
            mAdapter.destroyItem(this, mCurItem, mCurPage);
            mCurPage = null;
        }
    }
}
