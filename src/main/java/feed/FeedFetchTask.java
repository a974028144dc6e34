/*
 * Wraps one ServiceManager.fetchKuchikomis call so it can be handed to a thread or executor; the
 * success flag is dropped.
 */
package feed;

import android.content.Context;

/** Fetches a kuchi's messages from the service into the database (its page then shows them). */
public class FeedFetchTask implements Runnable {
    private final String userId;
    private final long kuchiId;
    private final Context context;

    public FeedFetchTask(String userId, long kuchiId, Context context) {
        this.userId = userId;
        this.kuchiId = kuchiId;
        this.context = context;
    }

    @Override
    public void run() {
        // A null userId makes the fetch return at once without a request.
        ServiceManager.getInstance().fetchKuchikomis(context, userId, kuchiId);
    }
}
