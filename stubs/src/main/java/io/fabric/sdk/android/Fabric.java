package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Stand-in for Fabric (io.fabric.sdk.android, not served by any registry): starts crash reporting
 * once, at application start, with the given kit. Crash reporting is an outside service, so
 * nothing is reported.
 */
public class Fabric {

    private static Crashlytics kit;

    public static synchronized void with(Context context, Crashlytics crashlytics) {
        if (kit == null) {
            kit = crashlytics;
            Log.i("Fabric", "crash reporting started for " + context.getPackageName());
        }
    }
}
