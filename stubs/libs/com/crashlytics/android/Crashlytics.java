// Stand-in for Crashlytics' crash-report kit: a Kit for Fabric.with; no crash reports are sent.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
