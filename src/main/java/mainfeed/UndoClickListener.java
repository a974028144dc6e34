/*
 * The snackbar's undo button: a click asks the fragment's view model to restore the kind of item
 * fixed at construction.
 */
package mainfeed;

import android.view.View;

import com.pelrenia.citykomi.ui.mainFeed.MainFeedFragment;

/** The undo action of the feed's snackbar: puts back the report (isFeed) or message just deleted. */
public class UndoClickListener implements View.OnClickListener {
    private final MainFeedFragment fragment;
    private final boolean isFeed;

    public UndoClickListener(MainFeedFragment fragment, boolean isFeed) {
        this.fragment = fragment;
        this.isFeed = isFeed;
    }

    @Override
    public void onClick(View v) {
        fragment.viewModel.undoDelete(isFeed);
    }
}
