/*
 * Registers this install with the service and records the outcome in preferences. The app id is
 * made once, from 16 secure random bytes as 32 lowercase hex characters, and saved before the
 * request, so every retry sends the same id. The request runs on the calling thread. Its 200
 * answer sets the activation flag, and the first success also sets the user-since time.
 */
package messaging;

import android.content.Context;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import unnamed.KomiKuchiClient;
import utils.PreferencesManager;

/**
 * Registers this install with the service (POST komi, the 2.1.0 endpoint) under its app id, made
 * once, with the current registration id; on success the app is activated.
 */
public class AppRegistrar {
    private static final AppRegistrar instance = new AppRegistrar();

    public static AppRegistrar getInstance() {
        return instance;
    }

    /** Runs the request on the calling thread (not the main thread). */
    public synchronized boolean register(Context context) {
        PreferencesManager prefs = PreferencesManager.instance;
        String appId = prefs.getAppId();
        if (appId == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // A two-digit hex per byte; a negative byte such as -1 formats as ff, so the id is
                // always 32 characters.
                hex.append(String.format("%02x", b));
            }
            appId = hex.toString();
            prefs.editor.putString("KEY_APP_ID", appId).apply();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("KK_id", appId);
        params.put("KK_regId", prefs.getRegId());
        unnamed.AppConfig.getInstance(); // the client's cipher keys
        Map<String, String> response = new KomiKuchiClient(context).registerKomi(params);
        boolean ok = response != null && "200".equals(response.get("statutcode"));
        // The flag is written on every call, so a failed attempt turns activation off again.
        prefs.editor.putBoolean("KEY_APP_ACTIVATED", ok).apply();
        // KEY_USER_SINCE is set only on the first success and never overwritten.
        if (ok && !prefs.preferences.contains("KEY_USER_SINCE")) {
            prefs.editor.putLong("KEY_USER_SINCE", System.currentTimeMillis()).apply();
        }
        return ok;
    }
}
