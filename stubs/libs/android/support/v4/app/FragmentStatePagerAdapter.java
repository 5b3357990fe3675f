// Stand-in for the Android support library's FragmentStatePagerAdapter: each page is a support
// Fragment (getItem) that a transaction of the given FragmentManager adds into the ViewPager and
// removes again. The transaction is committed, not executed at once, so a pager set up inside a
// fragment's callbacks gets its page after the running transaction. Only the members the app calls.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mManager;
    private FragmentTransaction mCurTransaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    /** The fragment for a page. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction == null) return;
        FragmentTransaction transaction = mCurTransaction;
        mCurTransaction = null;
        // A pager that has left the screen (its fragment is gone) gets no new page: the platform
        // would not find its container.
        if (mManager.hasContainer(container.getId())) {
            transaction.commitAllowingStateLoss();
        }
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) mCurTransaction = mManager.beginTransaction();
        return mCurTransaction;
    }
}
