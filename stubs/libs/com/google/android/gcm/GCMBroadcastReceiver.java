// Stand-in for the GCM client library's GCMBroadcastReceiver (named in the manifest): starts the
// service <context package>.GCMIntentService with the received intent. No push service is involved.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        // No wake lock is held while the service starts, unlike the library.
        context.startService(service);
    }
}
