/*
 * Base for the app's activities: records a static lifecycle status and hooks Adobe Mobile
 * lifecycle collection into resume and pause.
 */
package nl.dalrolor.mobile.kpnservice.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.adobe.mobile.Config;

import nl.dalrolor.mobile.kpnservice.Consts;

public class BaseActivity extends ActionBarActivity {

    private boolean phaseOut;
    /**
     * Static, so every subclass instance writes the same field; the last lifecycle callback from
     * any activity decides its value.
     */
    public static int activityStatus = Consts.ActivityStatus.NOT_RUNNING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Gives Adobe Mobile its context before subclasses run their own onCreate code, such as
        // analytics tracking.
        Config.setContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        activityStatus = Consts.ActivityStatus.VISIBLE;
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStatus = Consts.ActivityStatus.NOT_VISIBLE;
    }

    @Override
    protected void onDestroy() {
        activityStatus = Consts.ActivityStatus.NOT_RUNNING;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Config.pauseCollectingLifecycleData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Config.collectLifecycleData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (phaseOut) {
            finish();
        }
    }
}
