// Stand-in for the Android support library's FragmentActivity: a platform Activity whose support
// FragmentManager wraps the activity's own platform FragmentManager (so the platform runs the
// fragments, and its onBackPressed pops their back stack), and whose layouts may hold
// <fragment android:name="..."> tags naming a support Fragment. Only the members the app calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FragmentActivity extends Activity {

    /** android:name, android:id, android:tag of a <fragment> tag (sorted by attribute id). */
    private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

    private FragmentManager mSupportManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's fragments take their data in constructors, so the platform could not rebuild
        // them from saved state: a recreated activity starts without its old fragments.
        super.onCreate(null);
    }

    public FragmentManager getSupportFragmentManager() {
        if (mSupportManager == null) {
            mSupportManager = new FragmentManager(getFragmentManager(), this);
        }
        return mSupportManager;
    }

    /** Back pops the fragment back stack first; with nothing to pop the activity handles it. */
    @Override
    public void onBackPressed() {
        // Done here, not left to Activity.onBackPressed: Robolectric's shadow of that only finishes.
        android.app.FragmentManager fm = getFragmentManager();
        if (!fm.isStateSaved() && fm.popBackStackImmediate()) return;
        super.onBackPressed();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name) && parent instanceof ViewGroup) {
            TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
            String className = attrs.getAttributeValue(null, "class");
            if (className == null) className = a.getString(0);
            int id = a.getResourceId(1, View.NO_ID);
            String tag = a.getString(2);
            a.recycle();
            Fragment fragment = newSupportFragment(className);
            if (fragment != null) {
                return getSupportFragmentManager().addFromLayout(fragment, (ViewGroup) parent, id, tag);
            }
        }
        // Other tags, and <fragment> tags naming platform fragments, go to the platform.
        return super.onCreateView(parent, name, context, attrs);
    }

    /** A new instance of the named class if it is a support Fragment, else null. */
    private Fragment newSupportFragment(String className) {
        if (className == null) return null;
        try {
            Class<?> cls = Class.forName(className, false, getClassLoader());
            if (!Fragment.class.isAssignableFrom(cls)) return null;
            return (Fragment) cls.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make fragment " + className, e);
        }
    }
}
