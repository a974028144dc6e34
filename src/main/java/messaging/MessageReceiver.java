/*
 * Reacts only to the REFRESH_FINISHED broadcast by cancelling notifications; every other action is
 * ignored.
 */
package messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import broadcast.BroadcastActions;

/**
 * While the app is in front: once a refresh has brought the new messages into the feed, their
 * notifications are cancelled.
 */
public class MessageReceiver extends BroadcastReceiver {
    public final MessageManager manager;

    public MessageReceiver(MessageManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastActions.of(intent) == BroadcastActions.REFRESH_FINISHED) {
            // cancelAll removes every notification this app has posted, not just message ones.
            NotificationManagerCompat.from(context).cancelAll();
        }
    }
}
