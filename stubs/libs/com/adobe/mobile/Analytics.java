// Stand-in for Adobe Mobile's Analytics: tracked states and actions are logged under "ADBMobile"
// and the last of each is kept in the public fields below (for tests); nothing is sent.
package com.adobe.mobile;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    private static final String TAG = "ADBMobile";

    public static volatile String lastState;
    public static volatile Map<String, Object> lastStateData;
    public static volatile String lastAction;
    public static volatile Map<String, Object> lastActionData;

    public static void trackState(String state, Map<String, Object> contextData) {
        lastStateData = contextData == null ? null : new HashMap<String, Object>(contextData);
        lastState = state;
        Log.i(TAG, "trackState " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        lastActionData = contextData == null ? null : new HashMap<String, Object>(contextData);
        lastAction = action;
        Log.i(TAG, "trackAction " + action + " " + contextData);
    }
}
