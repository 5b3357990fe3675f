/*
 * Loads the menu data in the background, stores it on the KpnService application object, and then
 * tells the launching activity whether it worked. The activity must implement LoadMenuCallbacks,
 * because it is cast to that interface and called on the UI thread.
 */
package nl.dalrolor.mobile.kpnservice.utils.menu;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import nl.dalrolor.mobile.kpnservice.KpnService;
import nl.dalrolor.mobile.kpnservice.utils.Helper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadMenuTask extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = "LoadMenuTask";
    private Activity mActivity;

    private Context mContext;

    private LoadMenuCallbacks mCallbacks;

    public LoadMenuTask(Activity activity) {
        this.mActivity = activity;
        // The menu load and the asset reads use the application context, while mActivity serves
        // the callback cast and the application lookup.
        this.mContext = activity.getApplicationContext();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MenuData menuData = new AppMenu(mContext).getMenuData();

        //Reference for Activity to use this menu
        mCallbacks = (LoadMenuCallbacks) mActivity;

        // With no menu data, the application's stored menu stays unchanged and false is reported.
        if(menuData != null) {
            KpnService app = (KpnService) mActivity.getApplication();
            app.setMenu(menuData);
            return true;
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        try {
            // mCallbacks is only assigned in doInBackground, and a null reference is logged here
            // instead of crashing.
            mCallbacks.onLoadMenuCompleted(result);
        } catch (NullPointerException e) {
            Log.e(TAG, "mCallbacks doesn't set correctly! ", e);
        }
    }

    /**
     * Any read, argument or JSON error while parsing video.json from assets is printed and gives
     * null.
     */
    private JSONObject getVideoMenu() {
        try {
            //To get data from asset folder
            InputStream src = mContext.getAssets().open("video.json");
            String data = Helper.getStringFromInputStream(src);
            return new JSONObject(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    //Reference for Activity to use this menu
    public interface LoadMenuCallbacks {
        void onLoadMenuCompleted(boolean success);
    }
}
