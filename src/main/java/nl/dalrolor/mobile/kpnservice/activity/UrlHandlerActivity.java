/*
 * Entry point for incoming links that forwards them to SplashScreenActivity. A URI containing the
 * storingen scheme is passed on only as a "storingen" extra plus MainActivity's static flag. A URI
 * containing "content" is passed on with its original data URI. Anything else starts nothing.
 */
package nl.dalrolor.mobile.kpnservice.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import nl.dalrolor.mobile.kpnservice.R;

public class UrlHandlerActivity extends BaseActivity {

    int mContentId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isAppRunningForeground(this);


        final Class<?> clazz = SplashScreenActivity.class;

        Intent intent = getIntent();

        if(intent!=null) {
            if (!TextUtils.isEmpty(intent.getDataString())) {
                // The storingen check comes first, so a URI matching both tests never forwards its
                // data.
                if (intent.getDataString().contains(getString(R.string.storingen_scheme))) {
                    intent = new Intent(this, clazz);
                    intent.putExtra("storingen", true);
                    MainActivity.IS_STORINGEN = true;
                    startActivity(intent);
                }else if(intent.getDataString().contains("content")){
                    Intent newIntent = new Intent(this, clazz);
                    newIntent.setData(intent.getData());
                    startActivity(newIntent);
                }
            }
        }

    }
        /**
         * Scans the running tasks for one whose base activity belongs to this package and has at
         * least one running activity. It returns true on the first match and false if none is
         * found.
         */
        private boolean isAppRunningForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            boolean isActivityFound = false;

            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).baseActivity.getPackageName().equals(context.getPackageName()) && tasks.get(i).numRunning > 0) {
                    isActivityFound = true;
                    break;
                }
            }

            if (isActivityFound) {
                return true;
            } else {
                return false;
            }
        }
    }
