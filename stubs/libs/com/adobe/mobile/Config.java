// Stand-in for Adobe Mobile's Config: lifecycle collection calls are logged under "ADBMobile";
// nothing is collected or sent.
package com.adobe.mobile;

import android.content.Context;
import android.util.Log;

public class Config {

    private static final String TAG = "ADBMobile";

    public static void setContext(Context context) {
        Log.d(TAG, "setContext " + context);
    }

    public static void collectLifecycleData() {
        Log.d(TAG, "collectLifecycleData");
    }

    public static void pauseCollectingLifecycleData() {
        Log.d(TAG, "pauseCollectingLifecycleData");
    }
}
