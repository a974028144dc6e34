/*
 * Carries a list of broadcasters to the subscription list adapter as a Runnable, so the swap can
 * be posted to the adapter's main-thread handler.
 */
package adapter;

import java.util.List;

import model.Broadcaster;

/** Puts a new list of kuchis into a SubscriptionListAdapter. */
public class AdapterUpdateTask implements Runnable {
    private final SubscriptionListAdapter adapter;
    private final List<Broadcaster> list;

    public AdapterUpdateTask(SubscriptionListAdapter adapter, List<Broadcaster> list) {
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public void run() {
        adapter.setBroadcasters(list);
    }
}
