// Stand-in for the Android support library's FragmentStatePagerAdapter: each page is a support
// Fragment (getItem) that a transaction of the given FragmentManager adds into the ViewPager and
// removes again. The transaction is committed, not executed at once, so a pager set up inside a
// fragment's callbacks gets its page after the running transaction. A page the manager brought
// back with its parent's view (tagged by pager and position) is taken over, not added twice.
// Only the members the app calls.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mManager;
    private FragmentTransaction mCurTransaction;
    /** The pages this adapter has shown. */
    private final Set<Fragment> mPages = new HashSet<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    /** The fragment for a page. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment restored = mManager.findFragmentByTag(tag);
        if (restored != null && mPages.add(restored)) return restored;
        Fragment fragment = getItem(position);
        mPages.add(fragment);
        transaction().add(container.getId(), fragment, tag);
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
