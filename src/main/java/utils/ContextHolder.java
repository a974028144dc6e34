/*
 * Keeps the application context in a static slot; whoever creates the holder also assigns
 * instance.
 */
package utils;

import android.content.Context;

/** Holds the application context for code that has none at hand (set when the app starts). */
public class ContextHolder {
    public static ContextHolder instance;

    public final Context context;

    public ContextHolder(Context context) {
        // Only the application context is kept, so a holder built from an activity does not keep
        // that activity alive.
        this.context = context.getApplicationContext();
    }
}
