// Stand-in for appcompat-v7's ActionBarActivity: a support FragmentActivity whose
// getSupportActionBar() wraps the platform action bar of its window (the manifest's theme has
// one). Only the members the app calls.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar mSupportActionBar;

    /** The window's action bar, or null if the theme has none. */
    public ActionBar getSupportActionBar() {
        if (mSupportActionBar == null) {
            android.app.ActionBar platform = getActionBar();
            if (platform != null) mSupportActionBar = new ActionBar(platform);
        }
        return mSupportActionBar;
    }
}
