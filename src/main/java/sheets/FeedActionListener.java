/*
 * Declares the callback through which the feed's sheets ask the feed to delete a message.
 */
package sheets;

import model.Subscription;

/** The actions that the feed's sheets ask of it. */
public class FeedActionListener {
    public interface Listener {
        /** Delete the message (with undo). */
        void onMessageDeleteRequested(Subscription message);
    }
}
