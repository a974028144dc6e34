/*
 * Static helpers that pull token strings or a nested account object out of a JSON response using
 * org.json. Each parses the whole string again, prints the stack trace of any JSONException and
 * returns null in that case, so callers must check for null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class KomiJsonParser {

    /**
     * Parses the komi token from the given json content.
     * @param json Json content holding a "komi" object.
     * @return The komi token. If parsing is not successful, it returns null.
     */
    public static String getKomiToken(String json) {
        String komiToken = null;
        try {
            // getJSONObject throws if "komi" is missing or is not an object, and getString throws
            // if "token" is missing; both cases end in the catch.
            komiToken = new JSONObject(json).getJSONObject("komi").getString("token");
        } catch (JSONException e) {
            // The exception is only printed, and komiToken keeps its initial null.
            e.printStackTrace();
        }
        return komiToken;
    }

    /**
     * Parses the kuchi token from the given json content.
     * @param json Json content holding a "kuchiAccount" object.
     * @return The kuchi token. If parsing is not successful, it returns null.
     */
    public static String getKuchiToken(String json) {
        String kuchiToken = null;
        try {
            // Same path as getKomiToken, but under the "kuchiAccount" object.
            kuchiToken = new JSONObject(json).getJSONObject("kuchiAccount").getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kuchiToken;
    }

    /**
     * Extracts the child kuchi account json from the given json content.
     * @param json Json content holding a "kuchiAccount" object.
     * @return A child json string. Returns null if parsing is not successful.
     */
    public static String getKuchiAccountJson(String json) {
        String kuchiAccountStr = null;
        try {
            // toString re-serializes the child object in compact form, so the result need not
            // match the input text character for character.
            kuchiAccountStr = new JSONObject(json).getJSONObject("kuchiAccount").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kuchiAccountStr;
    }
}
