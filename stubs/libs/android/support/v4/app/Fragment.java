// Stand-in for the Android support library's Fragment: rides on a platform android.app.Fragment
// (the nested Host) that the activity's own platform FragmentManager runs. The host forwards the
// lifecycle callbacks to this object, so the platform does the real work (states, views, back
// stack). android.app.Fragment.getActivity() is final, so this class cannot extend it.
// Only the members the app calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    private Host mHost;
    private Bundle mArguments;
    private boolean mRetainInstance;
    private FragmentManager mChildManager;
    /** The android:id of a layout <fragment> tag (its host is added without a container). */
    int mLayoutId = View.NO_ID;

    public Fragment() {
    }

    /** The platform fragment this one rides on; made on first use. */
    Host host() {
        if (mHost == null) {
            mHost = new Host();
            mHost.mFragment = this;
            mHost.setRetainInstance(mRetainInstance);
        }
        return mHost;
    }

    /** The support fragment a platform fragment carries, or null for other platform fragments. */
    static Fragment of(android.app.Fragment platform) {
        return platform instanceof Host ? ((Host) platform).mFragment : null;
    }

    public final FragmentActivity getActivity() {
        return mHost == null ? null : (FragmentActivity) mHost.getActivity();
    }

    /**
     * Arguments are accepted here at any time; the support library can throw IllegalStateException
     * when arguments are set on a fragment that is already added.
     */
    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setRetainInstance(boolean retain) {
        mRetainInstance = retain;
        if (mHost != null) {
            mHost.setRetainInstance(retain);
        }
    }

    public final Resources getResources() {
        return attachedHost().getResources();
    }

    public final String getString(int resId) {
        return attachedHost().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return attachedHost().getString(resId, formatArgs);
    }

    public final boolean isAdded() {
        return mHost != null && mHost.isAdded();
    }

    public final boolean isRemoving() {
        return mHost != null && mHost.isRemoving();
    }

    public final boolean isDetached() {
        return mHost != null && mHost.isDetached();
    }

    public View getView() {
        return mHost == null ? null : mHost.getView();
    }

    public void startActivity(Intent intent) {
        attachedHost().startActivity(intent);
    }

    /** A manager for fragments inside this one: the host's own child manager. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildManager == null) {
            mChildManager = new FragmentManager(attachedHost().getChildFragmentManager(), this);
        }
        return mChildManager;
    }

    private Host attachedHost() {
        if (mHost == null || mHost.getActivity() == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        }
        return mHost;
    }

    // Lifecycle callbacks, called by the host; the app's fragments override them.

    public void onAttach(Activity activity) {
    }

    /**
     * Overrides need not call super here, and nothing checks it; the support library throws
     * SuperNotCalledException when a lifecycle callback such as onCreate, onStart or onResume
     * skips super.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    @Override
    public String toString() {
        // This gives only the class name and identity hash; the support library also adds the
        // fragment's index, id and tag when it has them.
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + "}";
    }

    /**
     * The platform fragment a support Fragment rides on: the platform FragmentManager adds,
     * replaces, removes and pops it, and it hands each lifecycle call on to its support Fragment.
     * Public, static and with a public no-argument constructor, as the platform wants.
     */
    public static class Host extends android.app.Fragment {

        Fragment mFragment;
        /** For a layout <fragment> tag: the parent it is inflated into, and the view made for it. */
        boolean mFromLayout;
        ViewGroup mLayoutParent;
        View mLayoutView;

        public Host() {
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (mFragment != null) mFragment.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mFragment != null) mFragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (mFragment == null) return null;
            if (mFromLayout) {
                // The view of a layout tag is made once, while the layout is inflated, and kept.
                if (mLayoutView == null) {
                    mLayoutView = mFragment.onCreateView(inflater, mLayoutParent, savedInstanceState);
                }
                return mLayoutView;
            }
            return mFragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (mFragment != null) mFragment.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (mFragment != null) mFragment.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (mFragment != null) mFragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (mFragment != null) mFragment.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (mFragment != null) mFragment.onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mFragment != null) mFragment.onPause();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (mFragment != null) mFragment.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (mFragment != null) mFragment.onDestroyView();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mFragment != null) mFragment.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            if (mFragment != null) mFragment.onDetach();
        }

        @Override
        public String toString() {
            return "Host{" + mFragment + "}";
        }
    }
}
