/*
 * Passes each message list to the feed adapter and toggles the no-messages text from its size.
 */
package observer;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.pelrenia.citykomi.ui.mainFeed.MainFeedFragment;

import java.util.List;

import model.Subscription;

/** Puts the messages into the feed and shows the no-messages text while there is none. */
public class NoMessagesObserver implements Observer<List<Subscription>> {
    private final MainFeedFragment fragment;
    private final TextView noMessagesText;

    public NoMessagesObserver(MainFeedFragment fragment, TextView noMessagesText) {
        this.fragment = fragment;
        this.noMessagesText = noMessagesText;
    }

    @Override
    public void onChanged(List<Subscription> messages) {
        fragment.feedAdapter.setMessages(messages);
        // The list must be non-null; GONE frees the text's space once messages exist.
        noMessagesText.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
