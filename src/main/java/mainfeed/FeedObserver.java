/*
 * Forwards each feed list to the fragment's adapter as its flags. It also watches the number of
 * subscribed kuchis for as long as the fragment's view lives. The orphan hint is shown whenever
 * that count is under the threshold stored in preferences, which defaults to 1.
 */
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

    /**
     * Must be built after the fragment's view exists, since the count is observed with the view's
     * lifecycle owner.
     */
    public FeedObserver(MainFeedFragment fragment, View view, Group orphanGroup) {
        this.fragment = fragment;
        // the hint follows the number of subscribed kuchis, whatever changes it
        CitykomiDatabase.getInstance(view.getContext().getApplicationContext()).getKuchiDao().count().observe(
                fragment.getViewLifecycleOwner(), count -> orphanGroup.setVisibility(
                        count < PreferencesManager.instance.preferences.getInt("NB_KUCHI_REQUIRED_FOR_ORPHAN", 1)
                                ? View.VISIBLE : View.INVISIBLE));
    }

    @Override
    public void onChanged(List<Feed> feeds) {
        fragment.feedAdapter.setFlags(feeds);
    }
}
