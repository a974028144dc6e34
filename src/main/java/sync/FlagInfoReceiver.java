/*
 * Listens for the UPLOAD broadcast and, on it, uploads the pending operations through LogUploader
 * on the database executor; other actions are ignored.
 */
package sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import broadcast.BroadcastActions;
import logging.LogUploader;

/** Uploads the pending operations again when asked (UPLOAD). */
public class FlagInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.of(intent) == BroadcastActions.UPLOAD) {
            // The application context is used because the upload runs after onReceive has
            // returned.
            final Context appContext = context.getApplicationContext();
            CitykomiDatabase.databaseExecutor.execute(() -> LogUploader.uploadPending(appContext));
        }
    }
}
