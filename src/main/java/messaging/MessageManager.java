/*
 * A single shared holder for a broadcast receiver that other code registers and clears.
 */
package messaging;

import android.content.BroadcastReceiver;

/** Holds the receiver that clears the message notifications while the app is in front. */
public class MessageManager {
    private static final MessageManager instance = new MessageManager();

    public BroadcastReceiver receiver;

    public static MessageManager getInstance() {
        return instance;
    }
}
