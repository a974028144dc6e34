/*
 * Thin static wrappers that read and write single values in the app's default SharedPreferences,
 * one fixed key per setting. Each setter opens an editor, puts one value and calls apply, and the
 * matching getter reads the same key with a fallback default. Setter and getter must use the same
 * key string, since the keys are literals repeated in both places. The class also has a small
 * random hex string generator that touches no preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Random;

public class PrefsHelper {

    /**
     * getAppVersion falls back to this null, so callers see null until setAppVersion has run.
     */
    public static final String APP_VERSION_DEFAULT = null;

    /**
     * Save the komiId.
     */
    public static void setKomiId(Context context, String komiId) {
        // Every method uses the default preferences file for the context, so these keys share one
        // file with any other code that uses PreferenceManager defaults.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_KOMI_ID", komiId);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        editor.apply();
    }

    /**
     * Return the saved komiId, or "komi_id_none" if there is none.
     */
    public static String getKomiId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The "komi_id_none" fallback is a plain string, so callers must compare against it rather
        // than check for null.
        String komiId = prefs.getString("KEY_KOMI_ID", "komi_id_none");
        return komiId;
    }

    /**
     * Generate a random hex string of 16 characters.
     */
    public static String generateRandomHex() {
        Random rand = new Random();
        StringBuffer buffer = new StringBuffer();
        while (buffer.length() < 16) {
            // Integer.toHexString returns 1 to 8 lowercase hex digits with no leading zeros, so
            // the loop appends until there are at least 16; two 8-digit chunks are enough, while a
            // short chunk such as "1a3" needs more rounds.
            buffer.append(Integer.toHexString(rand.nextInt()));
        }
        // Cuts the buffer to exactly 16 characters, because the last chunk can overshoot.
        return buffer.toString().substring(0, 16);
    }

    /**
     * Save the regId.
     */
    public static void setRegId(Context context, String regId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_REG_ID", regId);
        editor.apply();
    }

    /**
     * Return the saved regId.
     * @return returns regId. If there is no available regId, it returns "reg_id_none".
     */
    public static String getRegId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallback is the string "reg_id_none" rather than null.
        String regId = prefs.getString("KEY_REG_ID", "reg_id_none");
        return regId;
    }

    /**
     * Set whether the app is activated or not. True if it is activated, or false if not.
     * @param isActivated true if it is activated, or false if not.
     */
    public static void setAppActivated(Context context, boolean isActivated) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_APP_ACTIVATED", isActivated);
        editor.apply();
    }

    /**
     * Check whether the app is activated or not.
     * @return it returns true if the app is activated, or false if not.
     */
    public static boolean isAppActivated(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isActivated = prefs.getBoolean("KEY_APP_ACTIVATED", false);
        return isActivated;
    }

    public static void setKuchiPassword(Context context, String password) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_KUCHI_PASSWORD", password);
        editor.apply();
    }

    public static String getKuchiPassword(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the literal "NONE" when no password has been saved.
        return prefs.getString("KEY_KUCHI_PASSWORD", "NONE");
    }

    public static void setKuchiPasswordRetains(Context context, boolean doesRetain) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_KUCHI_PASSWORD_RETAINS", doesRetain);
        editor.apply();
    }

    public static boolean isKuchiPasswordRetains(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when nothing has been saved.
        boolean doesRetainPassword = prefs.getBoolean("KEY_KUCHI_PASSWORD_RETAINS", false);
        return doesRetainPassword;
    }

    public static void setKuchiId(Context context, String kuchiId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_KUCHI_ID", kuchiId);
        editor.apply();
    }

    public static String getKuchiId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The id is stored as a string, and "-1" marks that none has been saved.
        String kuchiId = prefs.getString("KEY_KUCHI_ID", "-1");
        return kuchiId;
    }

    public static String getAppVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String appVersion = prefs.getString("KEY_APP_VERSION", APP_VERSION_DEFAULT);
        return appVersion;
    }

    public static void setAppVersion(Context context, String appVersion) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("KEY_APP_VERSION", appVersion);
        editor.apply();
    }

    /**
     * Save whether the stored pictures have already been cleaned.
     */
    public static void setPicturesCleaned(Context context, boolean isCleaned) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("KEY_PICTURES_CLEANED", isCleaned);
        editor.apply();
    }

    public static boolean isPicturesCleaned(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false when nothing has been saved.
        return prefs.getBoolean("KEY_PICTURES_CLEANED", false);
    }
}
