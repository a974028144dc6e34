/*
 * Wraps one private SharedPreferences file and the single editor used for it. Readers get this
 * install's ids, a premium flag and a set of boolean flags chosen by number. Every read goes
 * straight to the preferences, so values written elsewhere through the same file are seen at once.
 * The static instance must be assigned before any static caller uses it.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The 3.8.4 preferences singleton (one file, "citykomi_preferences"): the ids of this install and
 * the flags the screens and the start-up read. Created by CitykomiApplication.onCreate.
 */
public class PreferencesManager {

    /**
     * Stays null until something assigns it; callers such as SubscriptionHelper and
     * AddFlagViewModel dereference it without checking.
     */
    public static PreferencesManager instance;

    public final SharedPreferences preferences;
    /**
     * One editor is shared by every writer of this manager, so a write and apply from one caller
     * also commits anything another caller left pending on it.
     */
    public final SharedPreferences.Editor editor;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences("citykomi_preferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /** The boolean flag behind each selector; an unset flag reads false. */
    public boolean getFlag(int flag) {
        // Only selectors 1, 2, 6, 9 and 12 are mapped; for example, getFlag(2) reads
        // KEY_AGREED_TO_PUSH_NOTIFICATION.
        switch (flag) {
            case 1: return preferences.getBoolean("KEY_DID_REQUEST_REVIEW", false);
            case 2: return preferences.getBoolean("KEY_AGREED_TO_PUSH_NOTIFICATION", false);
            case 6: return preferences.getBoolean("DID_SET_NB_KUCHI_REQUIRED", false);
            case 9: return preferences.getBoolean("DID_UPDATE_TO_NEW_INFOS", false);
            case 12: return preferences.getBoolean("DID_ADD_HIDE_SHARE_BUTTON", false);
            // Any other number throws rather than reading false, so a mistyped selector fails at
            // once.
            default: throw new IllegalArgumentException("flag " + flag);
        }
    }

    /** The id this install registered with the service (AppRegistrar); null before. */
    public String getAppId() {
        return preferences.getString("KEY_APP_ID", null);
    }

    /** The user is this install: its id is the registered app id (also the code My ADN shows). */
    public String getUserId() {
        return getAppId();
    }

    public String getRegId() {
        // Defaults to an empty string rather than null, unlike getAppId.
        return preferences.getString("KEY_REG_ID", "");
    }

    /** A random id made once per install, for the admin login. */
    public String getDeviceId() {
        String id = preferences.getString("KEY_DEVICE_ID", null);
        if (id == null) {
            // Made only when no id is stored, so every later call returns this same value.
            id = java.util.UUID.randomUUID().toString();
            // apply writes to disk in the background, but the in-memory preferences see the value
            // at once, so a second call in the same process reads it back.
            editor.putString("KEY_DEVICE_ID", id).apply();
        }
        return id;
    }

    public boolean isPremium() {
        return preferences.getBoolean("KEY_IS_PREMIUM", false);
    }
}
