/*
 * Names each local broadcast the app sends; all of them share one intent action and are told apart
 * by the constant's ordinal in an extra.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The actions of the app's local broadcasts (action "com.citykomi."): the ordinal travels in the
 * extra "bundle_actions", a JSON payload in "bundle_payload".
 */
public enum BroadcastActions {
    SHARE,
    SYNC,
    SYNC_FAILED,
    MESSAGE_RECEIVED,
    UPLOAD,
    UPLOAD_DONE,
    LOGIN_OK,
    LOGIN_FAILED,
    FLAG_SENT,
    FLAG_FAILED,
    SUBSCRIBED,
    REFRESH_FINISHED;

    public static final String ACTION = "com.citykomi.";

    /** Sends this action to the app's local receivers. */
    public void send(Context context, String payload) {
        Intent intent = new Intent(ACTION);
        // The ordinal is what is sent, so reordering or inserting constants changes what receivers
        // decode.
        intent.putExtra("bundle_actions", ordinal());
        intent.putExtra("bundle_payload", payload);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** The action of a received broadcast. */
    public static BroadcastActions of(Intent intent) {
        // An intent without the extra decodes as the first constant, SHARE.
        return values()[intent.getIntExtra("bundle_actions", 0)];
    }
}
