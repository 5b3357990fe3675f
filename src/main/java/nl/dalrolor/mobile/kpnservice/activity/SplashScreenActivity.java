/*
 * Startup screen that holds app launch behind a chain of asynchronous steps, each started from the
 * previous step's callback. onCreate copies any deep-link data into MainActivity's static flags
 * and asks the REST service whether the app is phased out. If it is not, mGcmUtils.runRegistartion
 * runs, then the "RunAnalyticsReport" SOAP request, then LoadMenuTask, then the "StartInteraction"
 * request, and only that last step's success opens MainActivity. mTask holds whichever background
 * task is current, so a failed report can cancel it.
 */
package nl.dalrolor.mobile.kpnservice.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import nl.dalrolor.mobile.kpnservice.Consts;
import nl.dalrolor.mobile.kpnservice.GCMUtils;
import nl.dalrolor.mobile.kpnservice.R;
import nl.dalrolor.mobile.kpnservice.model.PhaseOut;
import nl.dalrolor.mobile.kpnservice.remote.RESTService;
import nl.dalrolor.mobile.kpnservice.soap.requests.SoapRequestManager;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.ContentResult;
import nl.dalrolor.mobile.kpnservice.soap.responseObjects.PopularResult;
import nl.dalrolor.mobile.kpnservice.utils.menu.LoadMenuTask;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuData;
import nl.dalrolor.mobile.kpnservice.utils.menu.MenuParser;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashScreenActivity extends BaseActivity implements LoadMenuTask.LoadMenuCallbacks, SoapRequestManager.SoapRequestManagerCallbacks, GCMUtils.OnGCMUtilsCallback {

    private static final String TAG = "SplashScreenActivity";
    ProgressBar mBar;
    GoogleCloudMessaging gcm;
    AtomicInteger msgId = new AtomicInteger();
    String regid;
    int currentVersion;
    GCMUtils mGcmUtils;
    /**
     * The background task in flight: first the one GCMUtils hands back, then the analytics report
     * request. onRapportFailed cancels it only while it is running.
     */
    private AsyncTask<?, ?, ?> mTask;
    /**
     * Mirrors the "storingen" intent extra, which defaults to false when the extra is absent.
     */
    private boolean isStroringen=false;
    /**
     * Raw data URI of the launching intent. getDataString may replace the empty default with null,
     * which TextUtils.isEmpty treats as empty.
     */
    private String mDataString="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting starts before layout and network setup, so failures in them are
        // captured.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);
        Intent intent =getIntent();
        mDataString = intent.getDataString();
        isStroringen =intent.getBooleanExtra("storingen",false);

        // The menu parser gets the application context, not this activity, so it does not hold on
        // to this short-lived screen.
        MenuParser.getInstance().setCtx(getApplicationContext());
        mBar = (ProgressBar) findViewById(R.id.progressBar);
        // GCMUtils reports back through this activity's callback methods and is handed the
        // progress bar.
        mGcmUtils = new GCMUtils(SplashScreenActivity.this,this,mBar);

        // Starts the async chain; nothing after this line waits for it.
        getPhaseOut();

        // The extra is copied first, so the data-string check below can only switch IS_STORINGEN
        // on, never back off.
        MainActivity.IS_STORINGEN=isStroringen;
        if(!TextUtils.isEmpty(mDataString)){
            MainActivity.ICON_MIJN=true;
            // A URI containing both the storingen scheme and "content" takes only this branch, so
            // DATASTRING stays unset.
            if(mDataString.contains(getString(R.string.storingen_scheme))){
                MainActivity.IS_STORINGEN = true;

            } else if(mDataString.contains("content")) {
                MainActivity.DATASTRING = mDataString;
            }
        }


    }

    /**
     * Asks the REST service for the phase-out flag. A failure shows a retry dialog: its positive
     * button calls this method again, building a fresh RestAdapter each time, and its negative
     * button finishes the screen.
     */
    private void getPhaseOut() {

        retrofit.Callback<PhaseOut> callback = new retrofit.Callback<PhaseOut>() {
            @Override
            public void success(PhaseOut phaseout, Response response) {
                // A true phaseout ends startup here. Otherwise registration starts and its task is
                // kept in mTask for later cancellation.
                if(phaseout.phaseout){
                    Intent mainIntent = new Intent(SplashScreenActivity.this, Phaseout.class);
                    SplashScreenActivity.this.startActivity(mainIntent);

                    SplashScreenActivity.this.finish();
                } else {
                    mGcmUtils.runRegistartion();
                    mTask = mGcmUtils.getTask();
                }
            }

            @Override
            public void failure(RetrofitError error) {

                SplashScreenActivity.this.showDialogEditable(SplashScreenActivity.this,getString(R.string.retry_title),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                getPhaseOut();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                SplashScreenActivity.this.finish();
                            }
                        });
            }

        };


        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint("http://api.example")
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        RESTService restService = restAdapter.create(RESTService.class);
        restService.getPhaseOut(callback);

    }

    /**
     * Builds a two-button dialog that uses title as its message and, once shown, also as its
     * title, with the Material light alert style on Lollipop and later. It returns null when ctx
     * is null. When the activity is already finishing, the dialog is created and returned but not
     * shown.
     */
    public Dialog showDialogEditable(Context ctx, String title ,DialogInterface.OnClickListener oPositive, DialogInterface.OnClickListener oNegative) {

        AlertDialog.Builder dialog=null;

        AlertDialog dlg=null;

        if (ctx != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog = new AlertDialog.Builder(ctx, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                dialog = new AlertDialog.Builder(ctx);
            }

            dialog.setMessage(title)
                    .setCancelable(false)
                    .setPositiveButton(ctx.getString(R.string.try_again),oPositive)
                    .setNegativeButton(ctx.getString(R.string.cancel),oNegative);
            dlg = dialog.create();
            if ((ctx != null) && !isFinishing()) {
                dlg.show();
                dlg.setCancelable(true);
                dlg.getWindow().getAttributes();
                dlg.setTitle(title);
            }


        }
        return dlg;
    }


    @Override
    public void onLoadMenuCompleted(boolean success) {
        // Menu loading is the third step, and success fires the StartInteraction request. Failure
        // is routed through the catch block, so it shares the hide, toast, log and finish cleanup.
        try {
            if (success) {
                new SoapRequestManager(this, "StartInteraction").execute();
            }else{
                throw new NullPointerException("Can not load Menu data from file");
            }
        }catch (NullPointerException e){
            mBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "Can not launch application",Toast.LENGTH_LONG).show();
            Log.e(TAG, "Can not load JSON menu from file", e);
            finish();
        }
    }

    /**
     * Final step: MainActivity opens only on success, but the splash finishes either way, so a
     * connection failure leaves this screen after the toast.
     */
    @Override
    public void onStartInteractionCompleted(boolean isSuccess) {
        if (isSuccess){
            Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity.class);
            SplashScreenActivity.this.startActivity(mainIntent);
        }else{
            Toast.makeText(getApplicationContext(), "Can not connect to server",Toast.LENGTH_LONG).show();
        }
        mBar.setVisibility(View.GONE);
        finish();

    }


    /**
     * This screen only starts the "StartInteraction" and "RunAnalyticsReport" requests, so these
     * content results are left empty.
     */
    @Override
    public void onGetPopularContentCompleted(ArrayList<PopularResult> popularResults, MenuData.Category subject) {

    }

    @Override
    public void onGetContentCompleted(ContentResult contentResult) {
    }

    @Override
    public void onGetRecommendedContentCompleted(ArrayList<PopularResult> contentResult) {

    }

    @Override
    public void onRateContentCompleted(ContentResult contentResult, boolean isContentViewedAndRated) {

    }




    /**
     * The analytics report succeeded, so the menu load follows, and its result arrives in
     * onLoadMenuCompleted.
     */
    @Override
    public void onRapportCompleted() {
        new LoadMenuTask(SplashScreenActivity.this).execute();
    }

    /**
     * Cancels the current task only if it is still running, then lets GCMUtils show its alert. The
     * positive and negative button callbacks below either retry registration or finish.
     */
    @Override
    public void onRapportFailed() {
        Log.e("SPLASHSCREENACTIVITY ","@@@@@@@ ON RAPPORT FAILED @@@@@@@@@@");
        if(mTask!=null && mTask.getStatus()== AsyncTask.Status.RUNNING){
            mTask.cancel(true);
        }
        if(mGcmUtils!=null){
            mGcmUtils.showAlert();
        }
    }

    /**
     * Play Services are checked on every resume, including the first one right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mGcmUtils!=null){
            mGcmUtils.checkPlayServices();
        }
    }


    @Override
    public void onNegativeButtonClicked() {
        finish();
    }

    @Override
    public void onPositiveButtonClicked() {
        mGcmUtils.runRegistartion();
    }

    /**
     * Successful registration moves on to the analytics report. Its task replaces mTask so that a
     * report failure can cancel it.
     */
    @Override
    public void onRegistered() {
        mTask =  new SoapRequestManager(this, "RunAnalyticsReport").execute();
    }

    @Override
    public void onError(int error) {
        // Only DEVICE_ALREDY_REGISTERED continues the chain; any other code leaves the splash screen
        // waiting.
        switch (error){
            // registration error: still run the analytics report
            case Consts.ErrorStatus.DEVICE_ALREDY_REGISTERED:

                mTask =  new SoapRequestManager(this, "RunAnalyticsReport").execute();

                break;
            default:
                break;
        }
    }
}
