/*
 * On the SYNC broadcast, runs the given SyncManager's sync on the database executor; other actions
 * are ignored.
 */
package sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import broadcast.BroadcastActions;

/** Runs a sync on the database executor when a screen asks for one (SYNC). */
public class SyncReceiver extends BroadcastReceiver {
    public final SyncManager manager;

    public SyncReceiver(SyncManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.of(intent) == BroadcastActions.SYNC) {
            // The application context is used because onReceive returns before the sync runs on
            // the executor.
            final Context appContext = context.getApplicationContext();
            CitykomiDatabase.databaseExecutor.execute(() -> manager.sync(appContext));
        }
    }
}
