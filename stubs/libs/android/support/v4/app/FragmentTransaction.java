// Stand-in for the Android support library's FragmentTransaction: hands every step on to a
// platform android.app.FragmentTransaction, with each support Fragment replaced by its platform
// host (Fragment.Host). Only the members the app calls.
package android.support.v4.app;

public class FragmentTransaction {

    public static final int TRANSIT_FRAGMENT_FADE = android.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE; // 4099

    private final android.app.FragmentTransaction mPlatform;

    FragmentTransaction(android.app.FragmentTransaction platform) {
        mPlatform = platform;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        mPlatform.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mPlatform.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mPlatform.replace(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        mPlatform.remove(fragment.host());
        return this;
    }

    public FragmentTransaction setTransition(int transit) {
        mPlatform.setTransition(transit);
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        mPlatform.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransaction setBreadCrumbTitle(CharSequence title) {
        mPlatform.setBreadCrumbTitle(title);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mPlatform.addToBackStack(name);
        return this;
    }

    public int commit() {
        return mPlatform.commit();
    }

    public int commitAllowingStateLoss() {
        return mPlatform.commitAllowingStateLoss();
    }
}
