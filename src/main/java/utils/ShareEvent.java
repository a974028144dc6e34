/*
 * Turns a share into a one-key JSON text for the logs.
 */
package utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The log entry of a share: which kind of app the user shared to (0 = other). */
public class ShareEvent {
    public final int shareTarget;

    public ShareEvent(int shareTarget) {
        this.shareTarget = shareTarget;
    }

    @Override
    public String toString() {
        try {
            // For a shareTarget of 3, the result is {"share_target":3}.
            return new JSONObject().put("share_target", shareTarget).toString();
        } catch (JSONException e) {
            // The empty object is returned only if building the JSON throws.
            return "{}";
        }
    }
}
