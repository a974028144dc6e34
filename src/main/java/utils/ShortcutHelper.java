/*
 * Publishes one dynamic launcher shortcut that opens AdminLoginActivity. Labels and icon are given
 * as resource ids and resolved through the activity. The shortcut id comes from the id argument,
 * so calling again with the same id updates that shortcut instead of adding another.
 */
package utils;

import android.app.Activity;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.pelrenia.citykomi.ui.admin.AdminLoginActivity;

import java.util.Collections;

/** The app shortcut that opens the admin login. */
public class ShortcutHelper {

    /** Adds (or updates) the dynamic shortcut with this id, at this rank. */
    public static void createShortcut(Activity activity, int id, int shortLabel, int longLabel, int disabledLabel,
                                      int icon, int rank) {
        // Shortcut intents must carry an action, so ACTION_VIEW is set even though the target
        // activity is named.
        Intent intent = new Intent(activity, AdminLoginActivity.class).setAction(Intent.ACTION_VIEW);
        // The id becomes the shortcut id with a prefix; for example, id 1 gives shortcut_1.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(activity, "shortcut_" + id)
                .setShortLabel(activity.getString(shortLabel))
                .setLongLabel(activity.getString(longLabel))
                .setDisabledMessage(activity.getString(disabledLabel))
                .setIcon(IconCompat.createWithResource(activity, icon))
                .setIntent(intent)
                .setRank(rank)
                .build();
        // The boolean result, false when the shortcut could not be added, is not checked.
        ShortcutManagerCompat.addDynamicShortcuts(activity, Collections.singletonList(shortcut));
    }
}
