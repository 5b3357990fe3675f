/*
 * Handles taps in lists of popular results or subjects by sending a SOAP request for the tapped
 * item. A click is dropped while the progress container is showing. Otherwise the item becomes the
 * current one and clears the other kind, MainActivity is brought forward if another activity hosts
 * the list, and makeSoapRequest picks "GetContent" for a PopularResult or "GetPopularContent" for
 * a subject. The started task is kept so onBackCallBack can hide the progress container and cancel
 * it.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;

public class OnSoapItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "OnSoapItemClickListener";
    private Activity mActivity;
    private PopularResult mPopularResultItem;
    private MenuData.Category mSubjectItem;
    private View mCrumbsWrapper;
    /**
     * Intent extra key for the PopularResult JSON that startMainActivity hands to MainActivity.
     */
    public static final String POPULAR_RESULT_OBJECT = "com.edsson.kpnservice.PopularResultID";
    private AsyncTask<?, ?, ?> mTask;
    /**
     * Looked up again on every click.
     */
    FrameLayout progressBarContainer;

    public OnSoapItemClickListener(Activity activity) {
        mActivity = activity;
    }

    public OnSoapItemClickListener(Activity activity, View crumbsWrapper) {
        this(activity);
        mCrumbsWrapper = crumbsWrapper;
    }

    /**
     * Leaves mActivity null, so onItemClick fails at findViewById with a NullPointerException that
     * its catch prints.
     */
    public OnSoapItemClickListener() {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {
            progressBarContainer = (FrameLayout) mActivity.findViewById(R.id.progressBarContainer);
            // Ignore clicks while a request is still showing its progress bar
            if (progressBarContainer != null && progressBarContainer.getVisibility() != View.GONE) {
                // The throw lands in the NullPointerException catch, so the click ends with a
                // printed stack trace and no request; an INVISIBLE container blocks too, and only
                // GONE lets the click through.
                throw new NullPointerException("Progress bar ViewGroup not gone");
            }

            Object item = parent.getItemAtPosition(position);
            if (item instanceof PopularResult) {
                setCurrentItem((PopularResult) item);
            } else if (item instanceof MenuData.Subject) {
                // The Subject is stored as a MenuData.Category; if that cast fails, the
                // ClassCastException catch logs it.
                setCurrentItem((MenuData.Category) item);
            } else {
                // Any other item type is logged as incorrect and no request is made.
                throw new ClassCastException("OnSoapItemClickListener set to incorrect item");
            }
            if (!(mActivity instanceof MainActivity)) {
                // The request below still runs with the current activity, after MainActivity has
                // been started.
                startMainActivity();
            }
            makeSoapRequest();
        } catch (ClassCastException e) {
            Log.e(TAG, "Incorrect item", e);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void setCurrentItem(MenuData.Category subject) {
        mSubjectItem = subject;
        mPopularResultItem = null;
    }

    private void setCurrentItem(PopularResult popularResult) {
        mPopularResultItem = popularResult;
        mSubjectItem = null;
    }

    private void makeSoapRequest() {
        // Each click clears the other field, so the item tapped last is requested.
        if (mPopularResultItem != null) {
            mTask = new SoapRequestManager(mActivity, "GetContent", mPopularResultItem).execute();
        } else if (mSubjectItem != null) {
            mTask = new SoapRequestManager(mActivity, "GetPopularContent", mSubjectItem).execute();
        }
    }

    private void startMainActivity() {
        try {
            Intent intent = new Intent(mActivity, MainActivity.class);
            // With only a subject selected there is no PopularResult to hand on.
            if (mPopularResultItem != null) {
                intent.putExtra(POPULAR_RESULT_OBJECT, mPopularResultItem.toJsonObject());
            }
            // REORDER_TO_FRONT brings an existing MainActivity instance to the front instead of
            // creating another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mActivity.startActivity(intent);
        } catch (NullPointerException e) {
            Log.e(TAG, "Cannot start activity", e);
        }
    }

    public void onBackCallBack() {
        View progress = null;

        if (mActivity != null) {
            progress = mActivity.findViewById(R.id.progressBarContainer);
        }

        if (progress != null && progress.getVisibility() == View.VISIBLE) {
            progress.setVisibility(View.GONE);
        }

        // Only a RUNNING task is cancelled; a task that is still PENDING is left alone.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }
}
