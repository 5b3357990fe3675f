/*
 * Handles taps on video menu items. It reads the tapped VideoItem's JSON and works out a
 * breadcrumb title. It then either sends a "GetContent" SOAP request for a category built from the
 * item's id, hostType and title, or, when those keys are missing, pushes a VideoListFragment over
 * the item's child array. It replaces the parent listener's click and back handling without
 * calling them, so the parent's progress-bar guard does not apply here. The crumbs wrapper view's
 * tag carries the current breadcrumb title between clicks, and mTask holds the last request so
 * onBackCallBack can cancel it.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.UI.VideoListFragment;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager;
import nl.dalrolor.mobile.kpnservice.utils.adapter.VideoItem;

import org.json.JSONException;

public class OnBottomMenuFragmentItemClickListener extends OnSoapItemClickListener {

    private static final String TAG = "OnSoapItemClickListener";
    private Activity mActivity;
    /**
     * Item from the last click; startListFragment reads its JSON after onItemClick has set it.
     */
    private VideoItem mItem;
    /**
     * View whose tag holds the current breadcrumb title as a String; it stays null when the
     * one-argument constructor is used.
     */
    private View mCrumbsWrapper;
    private static final String ITEM_TITLE = "title";
    private static final String ITEM_ID = "id";
    private static final String ITEM_HOSTTYPE = "hostType";
    private static final String ITEM_CHILDREN = "items";
    /**
     * Last SOAP request started here; this private field is separate from the parent's private
     * mTask of the same name.
     */
    private AsyncTask<?, ?, ?> mTask;

    public OnBottomMenuFragmentItemClickListener(Activity activity) {
        mActivity = activity;
    }

    public OnBottomMenuFragmentItemClickListener(Activity activity, View crumbsWrapper) {
        this(activity);
        mCrumbsWrapper = crumbsWrapper;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String title;
        try {
            // A non-VideoItem item throws ClassCastException, which the outer catch logs, and the
            // click does nothing more.
            mItem = (VideoItem) parent.getItemAtPosition(position);
            try {
                // The item's own "parent" string wins; if it is empty, or the key is missing so
                // getString throws JSONException, the wrapper tag is used instead. For example, an
                // item without "parent" under a wrapper tagged "News" gets the title "News".
                if (!TextUtils.isEmpty(mItem.getJsonObject().getString("parent"))) {
                    title = mItem.getJsonObject().getString("parent");
                } else {
                    title = (String) mCrumbsWrapper.getTag();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                title = (String) mCrumbsWrapper.getTag();
            }
            String section = "";
            // The section comes from the subject text view's tag and is only logged; with no such
            // view or an empty tag it stays empty.
            if (view.findViewById(R.id.subjectTextView) != null && !TextUtils.isEmpty((CharSequence) view.findViewById(R.id.subjectTextView).getTag()))
                section = (String) view.findViewById(R.id.subjectTextView).getTag();

            Log.i("Section", section);
            // Outside MainActivity a click only reads and logs these values.
            if (mActivity instanceof MainActivity) {
                try {
                    MenuData.Category menuCategory = new MenuData.Category();
                    // getInt throws JSONException if id is missing or not numeric, as do the
                    // getString calls for hostType and title, which sends control to the list
                    // fallback below.
                    menuCategory.setId("" + mItem.getJsonObject().getInt(ITEM_ID));
                    menuCategory.setDbHost(mItem.getJsonObject().getString(ITEM_HOSTTYPE));
                    menuCategory.setTitleMenu(mItem.getJsonObject().getString(ITEM_TITLE));
                    menuCategory.setTitlePage(mItem.getJsonObject().getString(ITEM_TITLE));

                    // The request gets a parent category that carries the breadcrumb title.
                    if (menuCategory.getParent() == null) {
                        MenuData.Category parentCategory = new MenuData.Category();
                        parentCategory.setTitleMenu(title);
                        parentCategory.setTitlePage(title);
                        menuCategory.setParent(parentCategory);
                    }
                    makeSoapRequest(menuCategory);
                } catch (JSONException e) {
                    // Items without id/hostType are opened as a local list of their children
                    startListFragment(title);
                }
            }

        } catch (ClassCastException e) {
            Log.e(TAG, "Incorrect item", e);
        } catch (NullPointerException e) {
            // A null crumbs wrapper or null JSON object ends up here; the stack trace is printed
            // and the click has no effect.
            e.printStackTrace();
        }

    }

    private void startListFragment(String title) {
        try {
            // Storing the title first lets later clicks without their own "parent" value inherit
            // it as their breadcrumb.
            mCrumbsWrapper.setTag(title);
            ((MainActivity) mActivity).getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new VideoListFragment(mCrumbsWrapper,
                                    mItem.getJsonObject().getJSONArray(ITEM_CHILDREN),
                                    false,
                                    title)
                    )
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).setBreadCrumbTitle(mItem.getJsonObject().getString("title"))
                    .addToBackStack(null)
                    .commit();
            ((MainActivity) mActivity).restoreActionBar();
        } catch (JSONException e) {
            // A missing "items" array or "title" string aborts before commit, so no fragment is
            // added, although the wrapper tag has already changed.
            Log.e(TAG, "Can not start VideoListFragment", e);
        }
    }

    private void makeSoapRequest(MenuData.Category popularResult) {
        // The category is sent as a "GetContent" request; the task is kept so onBackCallBack can
        // cancel it.
        mTask = new SoapRequestManager(mActivity, "GetContent", popularResult).execute();


    }

    /**
     * Hides the progress container if it is visible and cancels the last task whatever its state;
     * cancelling an AsyncTask that has already finished just returns false.
     */
    public void onBackCallBack() {
        View progress = null;

        if (mActivity != null) {
            progress = mActivity.findViewById(R.id.progressBarContainer);
        }

        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }

        if (mTask != null) {
            mTask.cancel(true);
        }
    }
}
