/*
 * Queues log events in the database and later posts them one by one to the log endpoint for this
 * install's app id. send only writes an Operation row, on the database executor. uploadPending
 * reads the pending rows, posts each as JSON, and deletes a row only after a 200 answer. Any
 * failure leaves that row and the later ones for the next call.
 */
package logging;

import android.content.Context;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Operation;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import unnamed.HttpRequester;
import utils.PreferencesManager;

/**
 * Log events: queued as Operation rows, then posted to the service (POST log/{appId}) and
 * deleted once it answered 200.
 */
public class LogUploader {

    /** Queues one event; the app's watcher uploads it while the app is in front. */
    public static void send(Context context, final int type, final String payload) {
        // Only the application context is captured by the queued task.
        final Context appContext = context.getApplicationContext();
        CitykomiDatabase.databaseExecutor.execute(() -> {
            Operation operation = new Operation();
            operation.type = type;
            operation.payload = payload;
            operation.isUserMode = true;
            // The timestamp is the moment the task runs on the executor, which can be slightly
            // after send was called.
            operation.timestamp = System.currentTimeMillis();
            CitykomiDatabase.getInstance(appContext).getFlagInfoDao().insert(operation);
        });
    }

    /** Posts the pending operations in order; stops at the first failure (kept for later). */
    public static void uploadPending(Context context) {
        // Without an app id nothing is sent and every row stays queued.
        String appId = PreferencesManager.instance.getAppId();
        if (appId == null) {
            return;
        }
        // Database reads and the HTTP posts all run on the calling thread.
        CitykomiDatabase db = CitykomiDatabase.getInstance(context);
        HttpRequester requester = new HttpRequester(context);
        for (Operation operation : db.getFlagInfoDao().getPending()) {
            JSONObject body = new JSONObject();
            try {
                body.put("type", operation.type).put("payload", operation.payload).put("timestamp", operation.timestamp);
            } catch (JSONException e) {
                // A row that cannot be turned into JSON stops the whole upload, so rows after it
                // wait as well.
                return;
            }
            Map<String, String> response = requester.post("https://www.service.example/web/rest/log/" + appId, null, body, false);
            if (response == null || !"200".equals(response.get("statutcode"))) {
                return;
            }
            // Deletion follows the 200 answer, so a row is never removed before it was accepted.
            db.getFlagInfoDao().delete(operation);
        }
    }
}
