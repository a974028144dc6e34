package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's broadcast receiver (gcm.jar, not served by any
 * registry). It hands every GCM intent it receives (registration results, messages) to the
 * app's intent service, which by the library's convention is <app package>.GCMIntentService.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // No wake lock is held here, unlike the library's receiver.
        context.startService(service);
    }
}
