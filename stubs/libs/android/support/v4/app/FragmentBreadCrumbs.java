// Stand-in for HanselAndGretel's FragmentBreadCrumbs (a breadcrumb bar in package
// android.support.v4.app): a horizontal row with the breadcrumb title of each entry of the
// activity's support back stack, oldest first; a tap on one pops the back stack to that entry.
// Only the members the app calls.
package android.support.v4.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FragmentBreadCrumbs extends LinearLayout {

    private static final String SEPARATOR = " \u203A ";

    private FragmentManager mManager;

    public FragmentBreadCrumbs(Context context) {
        this(context, null);
    }

    public FragmentBreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** Follows the back stack of this activity's support fragment manager. */
    public void setActivity(FragmentActivity activity) {
        mManager = activity.getSupportFragmentManager();
        mManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            public void onBackStackChanged() {
                updateCrumbs();
            }
        });
        updateCrumbs();
    }

    /** The breadcrumb titles of the back stack entries, oldest first. */
    public ArrayList<String> getmTitles() {
        ArrayList<String> titles = new ArrayList<String>();
        if (mManager == null) return titles;
        for (int i = 0; i < mManager.getBackStackEntryCount(); i++) {
            CharSequence title = mManager.getBackStackEntryAt(i).getBreadCrumbTitle();
            titles.add(title == null ? "" : title.toString());
        }
        return titles;
    }

    private void updateCrumbs() {
        removeAllViews();
        int count = mManager.getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            final FragmentManager.BackStackEntry entry = mManager.getBackStackEntryAt(i);
            CharSequence title = entry.getBreadCrumbTitle();
            TextView crumb = new TextView(getContext());
            crumb.setText(i == 0 ? title : SEPARATOR + (title == null ? "" : title));
            crumb.setSingleLine(true);
            if (i < count - 1) {
                crumb.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        mManager.popBackStack(entry.getId(), 0);
                    }
                });
            }
            addView(crumb);
        }
    }
}
