/*
 * Bridges JavaScript in a web page to the app: the page can ask to open another content item or to
 * rate the current one, and each call becomes a SoapRequestManager request started on the
 * activity's UI thread. setActivity must be called before any of these calls, because both
 * requests use the stored activity, and it accepts only activities implementing
 * SoapRequestManager.SoapRequestManagerCallbacks. Ratings are written into the ContentResult given
 * at construction.
 */
package nl.dalrolor.mobile.kpnservice.utils;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageJSInterface {
    private static final String TAG = WebPageJSInterface.class.getSimpleName();

    private ContentResult mContentResult;
    private Activity mActivity;

    public WebPageJSInterface(ContentResult contentResult) {
        mContentResult = contentResult;
    }

    public void setActivity(Activity activity) {
        if (activity instanceof SoapRequestManager.SoapRequestManagerCallbacks) {
            mActivity = activity;
        } else {
            throw new ClassCastException("Activity should implement SoapRequestManager.SoapRequestManagerCallbacks interface.");
        }
    }

    /**
     * Show next WebFragment class.
     *
     * @param jsonString - information about popular result to show
     */
    @JavascriptInterface
    public void showWebFragment(final String jsonString) {
        try {

            // Malformed JSON only prints a stack trace and sends no request.
            PopularResult popularResult = new PopularResult(new JSONObject(jsonString));
            runOnUiThread(popularResult);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rate content.
     *
     * @param rateValue identifies rated value
     */
    @JavascriptInterface
    public void rateContent(int rateValue) {
        // The rate is stored before the request is queued, so the object handed to the RateContent
        // request already holds the new value.
        mContentResult.setRate(rateValue);
        runOnUiThread(mContentResult);
    }

    public void log(String text){
        Log.e("JSLog", "------------------------------------------");
        Log.e("JSLog", text);
        Log.e("JSLog", "------------------------------------------");
    }

    /**
     * Show next web fragment with selected popular result
     *
     * @param popularResult related popular result
     */
    private void runOnUiThread(final PopularResult popularResult) {
        // JavaScript interface methods are called on a WebView background thread, so the request
        // is started from the UI thread; the overload picked by argument type decides between
        // GetContent and RateContent.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                new SoapRequestManager(mActivity, "GetContent", popularResult).execute();
            }
        });
    }

    /**
     * Run rate content web service request
     *
     * @param contentResult related content result to rate
     */
    private void runOnUiThread(final ContentResult contentResult) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SoapRequestManager(mActivity, "RateContent", contentResult).execute();
            }
        });
    }
}
