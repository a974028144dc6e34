/*
 * Briefly disables a button's clicks and restores them after the platform's medium animation time,
 * so repeated taps in that window are dropped.
 */
package uiutils;

import android.content.Context;
import android.widget.Button;

/** View helpers. */
public class ViewUtils {

    /** Ignores further clicks on the button for a short while (against double clicks). */
    public static void lockButton(Context context, Button button) {
        button.setClickable(false);
        // The delay, in milliseconds, is read from the system resource on every call, and the
        // re-enable runs later on the button's own message queue.
        button.postDelayed(() -> button.setClickable(true),
                context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }
}
