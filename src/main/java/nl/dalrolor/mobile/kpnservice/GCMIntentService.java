/*
 * Receives push events from the messaging library and turns each incoming message into a
 * status-bar notification. For a message, it checks whether a task of this app is running, builds
 * an intent for the main screen if one is and for the splash screen if not, and copies all push
 * extras into it. A notification is posted only when the shared activity status is not VISIBLE and
 * the user's push toggle is on. Unregistration wipes the stored token and version, so a later
 * registration check finds no valid token.
 */
package nl.dalrolor.mobile.kpnservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import nl.dalrolor.mobile.kpnservice.activity.BaseActivity;
import nl.dalrolor.mobile.kpnservice.activity.MainActivity;
import nl.dalrolor.mobile.kpnservice.activity.SplashScreenActivity;

public class GCMIntentService extends GCMBaseIntentService {

    private final String TAG = "GCMIntentService";

    /**
     * The sender id given to the base class is the same one GCMUtils registers with.
     */
    public GCMIntentService() {
        super(Consts.GCM_SENDER_ID);
    }

    // Notification types possible
    interface EventType {
        int MESSAGE = 1;
    }

    // Identifier for extras values
    public static final String EXTRA_EVENT_TYPE_ID = "event_type_id";

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered: regId = " + registrationId);
        // The empty token makes the next getRegistrationId return "", and the version -1 would
        // also fail its version comparison.
        AppPreferences.getInstance().saveToken("");
        AppPreferences.getInstance().saveAppRegisteredVersion(-1);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message: " + intent.getExtras().toString());

        final String message = intent.getStringExtra(Consts.EXTRA_MESSAGE);

        // Computed first because getActivityIntent chooses its target from this result.
        boolean appRunningForegound = isAppRunningForeground(context);

        // The intent is built even when no notification follows, so its side effect on
        // MainActivity happens for every message.
        Intent appIntent = getActivityIntent(context, intent, appRunningForegound);

        // BaseActivity.activityStatus is a shared static; while it is VISIBLE, the message posts
        // no notification.
        if (BaseActivity.activityStatus != Consts.ActivityStatus.VISIBLE
                && AppPreferences.getInstance().isPushToggleEnable()) {
            generateNotification(context, appIntent, message);
        }
    }

    /**
     * Scans the running tasks and returns true at the first one whose base activity belongs to
     * this package and whose numRunning is above zero; returns false when none does.
     */
    private boolean isAppRunningForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);
        boolean isForeground = false;
        for (int i = 0; i < taskList.size(); i++) {
            ActivityManager.RunningTaskInfo ti = taskList.get(i);
            if (ti.baseActivity.getPackageName().equals(context.getPackageName())
                    && ti.numRunning > 0) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

    /**
     * Both branches add "storingen"=true and then all extras of the push intent, so a push extra
     * with that key would replace it. When the app is running, the target is MainActivity and the
     * static IS_STORINGEN flag is set at once; otherwise the splash screen receives the intent.
     */
    Intent getActivityIntent(Context context, Intent intent, Boolean isForeground) {
        Intent appIntent;

        if (isForeground) {
            appIntent = new Intent(context,MainActivity.class);
            appIntent.putExtra("storingen", true);
            appIntent.putExtras(intent.getExtras());
            MainActivity.IS_STORINGEN = true;

        }
        else {
            appIntent = new Intent(context, SplashScreenActivity.class);
            appIntent.putExtra("storingen", true);
            appIntent.putExtras(intent.getExtras());
        }

        return appIntent;
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // The base class decides whether the library retries; this override only logs before
        // handing over.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, Intent intent, String message) {

        // The notification uses the launcher icon and the app name as its title, with the push
        // "message" extra as its text.
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentText(message);
        String title = context.getString(R.string.app_name);
        builder.setContentTitle(title);
        builder.setWhen(when);
        builder.setLights(Color.WHITE, 10, 0);
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        // With CLEAR_TOP and SINGLE_TOP, a target activity already in the task has the activities
        // above it removed and receives this intent through onNewIntent instead of a new instance
        // being started.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap always delivers the latest message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        // The fixed id 0 replaces any earlier notification from this service, so only the newest
        // message stays in the status bar.
        notificationManager.notify(0, notification);
    }

    /**
     * Shows the received message in a toast.
     */
    protected void showToast(Context context, String message) {

        View notiTextView = inflateView(context, R.layout.view_push_incoming_message);
        TextView messageTextView = (TextView) notiTextView.findViewById(R.id.message);
        messageTextView.setText(message);

        Toast toast = new Toast(context);
        toast.setView(notiTextView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private View inflateView(Context context, int layout) {
        // Inflating with no parent means the layout root's own layout parameters are not applied.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layout, null);
    }

}
