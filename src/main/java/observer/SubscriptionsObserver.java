/*
 * Passes each list of subscribed kuchis to the list adapter and toggles the empty text from its
 * size.
 */
package observer;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.pelrenia.citykomi.ui.subscriptions.SubscriptionsFragment;

import java.util.List;

import adapter.SubscriptionListAdapter;
import model.FeedItem;

/** Puts the subscribed kuchis into the list and shows the empty text while there is none. */
public class SubscriptionsObserver implements Observer<List<FeedItem>> {
    private final SubscriptionsFragment fragment;
    private final TextView emptyText;
    private final SubscriptionListAdapter adapter;

    public SubscriptionsObserver(SubscriptionsFragment fragment, TextView emptyText, SubscriptionListAdapter adapter) {
        this.fragment = fragment;
        this.emptyText = emptyText;
        this.adapter = adapter;
    }

    @Override
    public void onChanged(List<FeedItem> items) {
        adapter.setSubscriptions(items);
        // The list must be non-null; the adapter gets the items before the empty text is updated.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
