/*
 * Provides one shared instance whose sync asks ServerApi to notify the server with the stored app
 * id, along with a public receiver field for its users.
 */
package sync;

import android.content.BroadcastReceiver;
import android.content.Context;

import api.ServerApi;
import utils.PreferencesManager;

/** Syncs the subscriptions and messages with the service (while the app is in front). */
public class SyncManager {
    private static final SyncManager instance = new SyncManager();

    public BroadcastReceiver receiver;

    public static SyncManager getInstance() {
        return instance;
    }

    /** Fetches and stores the changes, then acknowledges them; does nothing before registration. */
    public void sync(Context context) {
        // A null app id means this install is not registered yet, so no request is made; the call
        // is blocking, which is why SyncReceiver runs it on the database executor.
        String appId = PreferencesManager.instance.getAppId();
        if (appId != null) {
            ServerApi.getInstance().notifyServer(context, appId, true, true, 0);
        }
    }
}
