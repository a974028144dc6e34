/*
 * Declares the callback a flag card uses to delete its report.
 */
package feedlist;

import model.Feed;

/** The actions on a report (flag) card of the feed. */
public class FeedActionSheet {
    public interface Listener {
        /** Delete the report (with undo). */
        void onFeedSelected(Feed feed);
    }
}
