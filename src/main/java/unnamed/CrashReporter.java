package unnamed;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

/**
 * Starts crash reporting once, at application start, with the given kit.
 */
public class CrashReporter {

    private static Crashlytics kit;

    public static synchronized void init(Context context, Crashlytics crashlytics) {
        if (kit == null) {
            kit = crashlytics;
            Log.i("CrashReporter", "crash reporting started for " + context.getPackageName());
        }
    }
}
