/*
 * Drives the device's registration for push messages and with the backend, for one activity that
 * supplies a progress view and a callback. runRegistartion checks connectivity and Play services,
 * then starts registration when the stored token is missing or stale while push is enabled, when
 * no appnifier id is stored, or when the registration flag is unset. The background task obtains a
 * token, stores it with the app version, and sends it to the backend along with the stored
 * location and radius; success sets the flag and calls onRegistered. Each network failure ends in
 * showAlert, whose buttons pass the user's choice back through the callback.
 */
package nl.dalrolor.mobile.kpnservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import nl.dalrolor.mobile.kpnservice.model.KPNResponse;
import nl.dalrolor.mobile.kpnservice.model.KpnRegisterRequest;
import nl.dalrolor.mobile.kpnservice.model.KpnRegisterSerializer;
import nl.dalrolor.mobile.kpnservice.utils.remote.KpnREST;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public class GCMUtils {

    /**
     * Created lazily: runRegistartion sets it before starting the task, and the task creates it
     * only if it is still null.
     */
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    /**
     * Holds the latest token that was read or obtained; getRegistrationId also writes
     * currentVersion as a side effect.
     */
    String regid;
    int currentVersion;

    RestAdapter restAdapter;

    public OnGCMUtilsCallback mCallback;

    public interface OnGCMUtilsCallback {
        public void onError(int id);

        public void onRegistered();

        public void onPositiveButtonClicked();

        public void onNegativeButtonClicked();
    }

    private static final String TAG = "GCMUtils";

    /**
     * The activity is the context for all system services and dialogs; when it is null, the
     * network check fails and the Play services check is skipped.
     */
    private Activity mActivity;
    private View mBar;

    public GCMUtils(Activity ctx, OnGCMUtilsCallback callback, View progressBar) {
        mActivity = ctx;
        mCallback = callback;
        mBar = progressBar;
    }

    private AsyncTask<?, ?, ?> mTask;

    /**
     * The field values are read from preferences when an instance is created, so a token saved
     * later does not reach an existing instance.
     */
    public class Appnifier {
        public String token = AppPreferences.getInstance().getRegistrationToken();
        public String bundle = Consts.BUNDLE;
        public String os = Consts.PLATFORM_NAME_IN_REQUESTS;

    }

    /**
     * Null until registerInBackground has run; after that, the last task it started.
     */
    public AsyncTask<?, ?, ?> getTask() {
        return mTask;
    }

    private void registerInBackground() {

        // Runs on a background thread because gcm.register blocks on the network; the error flag
        // lives in the task so that onPostExecute, which runs on the UI thread, can raise the
        // dialog.
        mTask = new AsyncTask<Void, Void, String>() {
            boolean error = false;

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    if (gcm == null) {
                        if (mActivity != null) {
                            gcm = GoogleCloudMessaging.getInstance(mActivity);
                        }
                    }
                    regid = gcm.register(Consts.GCM_SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    // The version and token are saved before the backend call, so the next check
                    // treats this token as current even if the backend call fails; the unset
                    // registration flag still triggers another attempt.
                    AppPreferences.getInstance().saveAppRegisteredVersion(getAppVersion(mActivity));
                    AppPreferences.getInstance().saveToken(regid);
                    // Only queues an asynchronous request: this task finishes without waiting for
                    // the backend's answer, and a backend failure is handled in the Retrofit
                    // callback, not in onPostExecute.
                    sendRegistrationIdToBackend();

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    error = true;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Only an IOException from the token request sets this flag.
                if (error)
                    showAlert();
            }
        }.execute(null, null, null);

    }

    private void sendRegistrationIdToBackend() {

        // A new adapter with full request logging is built on each call, using Retrofit's default
        // converter.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(Consts.API_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL).build();

        KpnREST restService = restAdapter.create(KpnREST.class);

        // Retrofit runs these callbacks on the Android main thread, so showAlert and the caller's
        // onRegistered can touch views.
        Callback<KPNResponse> callback = new Callback<KPNResponse>() {

            @Override
            public void failure(RetrofitError error) {
                showAlert();

            }

            @Override
            public void success(KPNResponse status, Response response) {
				AppPreferences.getInstance().setKPNRegister(true);
                mCallback.onRegistered();
            }
        };
                
                // Sends the platform, bundle id, installed versionCode, the just-saved token, the
                // stored latitude, longitude and radius, two true flags and the device id; the
                // stored values are read from preferences at call time.
                restService.subcribe(Consts.PLATFORM_NAME_IN_REQUESTS,Consts.BUNDLE,
                getAppVersion(mActivity), 
                AppPreferences.getInstance().getRegistrationToken(),
                AppPreferences.getInstance().getLat(), 
                AppPreferences.getInstance().getLng(),
                AppPreferences.getInstance().getRadius(), 
                true,
                true,
                Consts.UDID,
                callback);
    }

    /**
     * Registers with the backend without requesting a token. The request body is produced by
     * KpnRegisterSerializer, which is registered for KpnRegisterRequest in the Gson used by this
     * adapter; success and failure behave as in sendRegistrationIdToBackend.
     */
    public void startKPNregister() {

        Callback<KPNResponse> callback = new Callback<KPNResponse>() {

            @Override
            public void failure(RetrofitError error) {
                showAlert();

            }

            @Override
            public void success(KPNResponse status, Response response) {

                AppPreferences.getInstance().setKPNRegister(true);
                mCallback.onRegistered();
            }
        };
        
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(KpnRegisterRequest.class, new KpnRegisterSerializer());
        Gson gson = builder.create();

        restAdapter = new RestAdapter.Builder()
                .setEndpoint(Consts.API_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL).setConverter(new GsonConverter(gson)).build();

        KpnREST kpnRegister = restAdapter.create(KpnREST.class);
        
        KpnRegisterRequest request = new KpnRegisterRequest();

        kpnRegister.register(request, callback);

    }

    /**
     * The checks run in order: connectivity first, then Play services, then the stored state. For
     * example, with a token saved under versionCode 3 and versionCode 4 installed,
     * getRegistrationId returns "", so with push enabled the progress view is shown and a fresh
     * registration starts. When nothing needs doing, onError reports DEVICE_ALREDY_REGISTERED.
     */
    public void runRegistartion() {

        if (isNetworkAvailable()) {
            if (checkPlayServices()) {
                gcm = GoogleCloudMessaging.getInstance(mActivity);
                regid = getRegistrationId(mActivity);

                if ((regid.isEmpty() && AppPreferences.getInstance().isPushToggleEnable())
                        || AppPreferences.getInstance().getAppnifierId() == Integer.MIN_VALUE
                        || !AppPreferences.getInstance().isKPNRegistered()) {
                    mBar.setVisibility(View.VISIBLE);
                    registerInBackground();

                }

                else {
                    mCallback.onError(Consts.ErrorStatus.DEVICE_ALREDY_REGISTERED);

                }

            }
            else {
                Log.i(TAG, "No valid Google Play Services APK found.");
                // Reached whenever checkPlayServices returns false, including after it has shown a
                // resolution dialog.
                mCallback.onError(Consts.ErrorStatus.DEVICE_NO_PLAY_SERVICES);

            }

        }
        else {
            // No connection goes straight to the retry dialog without calling the callback.
            showAlert();
        }

    }

    /**
     * Returns the installed versionCode; a missing package is rethrown as an unchecked exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo;

            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * True only when an activity is set and the active network reports connected; having no active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        boolean isnetworkAvailable = false;

        if (mActivity != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()) {
                isnetworkAvailable = true;
            }
        }
        return isnetworkAvailable;
    }

    /**
     * Returns true when no activity is set, so the check is skipped. For a user-recoverable
     * result, it shows the Play services dialog with the resolution request code; otherwise it
     * reports DEVICE_NO_PLAY_SERVICES. Either failure returns false.
     */
    public boolean checkPlayServices() {
        if (mActivity != null) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, mActivity,
                            Consts.PLAY_SERVICES_RESOLUTION_REQUEST).show();
                }
                else {
                    Log.i(TAG, "This device is not supported.");
                    mCallback.onError(Consts.ErrorStatus.DEVICE_NO_PLAY_SERVICES);

                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the saved token only when one exists and was saved under the installed versionCode;
     * otherwise returns "".
     */
    private String getRegistrationId(Context context) {

        String registrationId = AppPreferences.getInstance().getRegistrationToken();
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        int registeredVersion = AppPreferences.getInstance().getRegisteredAppVersion();
        currentVersion = getAppVersion(context);

        // For example, a token saved under 3 while 4 is installed, or a version of -1 after
        // unregistration, is discarded here.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    public void showAlert() {

        // Nothing is shown when the activity is missing or finishing, or when there is no progress
        // view, since the dialog and the buttons need them.
        if (mActivity == null || mActivity.isFinishing() || mBar == null) {
            return;
        }

        mBar.setVisibility(View.GONE);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The dialog cannot be dismissed by back or outside taps, so the user must choose one of
        // the two buttons.
        builder.setMessage(R.string.sorry_error)
                .setCancelable(false)
                .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Retry shows the progress view again; whether registration runs again is
                        // left to onPositiveButtonClicked.
                        mBar.setVisibility(View.VISIBLE);
                        mCallback.onPositiveButtonClicked();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Cancel leaves the progress view hidden.
                        mCallback.onNegativeButtonClicked();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
