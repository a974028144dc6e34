package mainfeed;

import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Observer;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.ui.mainFeed.MainFeedFragment;

import java.util.List;

import model.Feed;
import utils.PreferencesManager;

/**
 * Puts the reports into the feed and shows the orphan hint while fewer kuchis are subscribed than
 * NB_KUCHI_REQUIRED_FOR_ORPHAN.
 */
public class FeedObserver implements Observer<List<Feed>> {
    private final MainFeedFragment fragment;
    private final View view;
    private final Group orphanGroup;

    public FeedObserver(MainFeedFragment fragment, View view, Group orphanGroup) {
        this.fragment = fragment;
        this.view = view;
        this.orphanGroup = orphanGroup;
    }

    @Override
    public void onChanged(List<Feed> feeds) {
        fragment.feedAdapter.setFlags(feeds);
        final int required = PreferencesManager.instance.preferences.getInt("NB_KUCHI_REQUIRED_FOR_ORPHAN", 1);
        final CitykomiDatabase db = CitykomiDatabase.getInstance(view.getContext().getApplicationContext());
        CitykomiDatabase.databaseExecutor.execute(() -> {
            final boolean orphan = db.getKuchiDao().count() < required;
            fragment.handler.post(() -> orphanGroup.setVisibility(orphan ? View.VISIBLE : View.INVISIBLE));
        });
    }
}
