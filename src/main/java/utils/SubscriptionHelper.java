/*
 * Ends a subscription on a background executor. When the install has an app id, it first asks the
 * service to drop it. The local row is removed only after a 200 or a 508 reply. Without an app id,
 * only the local row is removed.
 */
package utils;

import android.content.Context;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import java.util.HashMap;
import java.util.Map;

import model.FeedItem;
import unnamed.KomiKuchiClient;

/** Unsubscribes from a kuchi: tells the service (DELETE subscription), then drops it and its messages. */
public class SubscriptionHelper {

    public static void unsubscribe(FeedItem item, Context context) {
        // The application context and the id are taken before the work is queued, so the task
        // holds neither the caller's context nor the item.
        final Context appContext = context.getApplicationContext();
        final long kuchiId = item.id;
        CitykomiDatabase.databaseExecutor.execute(() -> {
            String appId = PreferencesManager.instance.getAppId();
            // Without a registered app id, the service call is skipped and the kuchi is deleted
            // locally at once.
            if (appId != null) {
                unnamed.AppConfig.getInstance(); // the client's cipher keys
                HashMap<String, String> params = new HashMap<>();
                params.put("KK_id", appId);
                params.put("kuchiId", String.valueOf(kuchiId));
                Map<String, String> response = new KomiKuchiClient(appContext).unsubscribeKuchi(params);
                // 508: the service no longer holds this subscription; anything else but 200 keeps it
                String code = response == null ? null : response.get("statutcode");
                if (!"200".equals(code) && !"508".equals(code)) {
                    // On any other code, or no reply, the local subscription is kept, so the user
                    // still sees it and can try again.
                    return;
                }
            }
            // Runs on the database executor, so it is off the main thread, as the database calls
            // need.
            CitykomiDatabase.getInstance(appContext).getKuchiDao().deleteById(kuchiId);
        });
    }
}
