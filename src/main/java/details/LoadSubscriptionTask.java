/*
 * Reads the kuchi's FeedItem and its group's LiveData into the view model's fields, then posts
 * loaded so main-thread observers can read them.
 */
package details;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import daos.KuchiDao;

/** Loads a kuchi and its related kuchis into the details' view model, then posts loaded. */
public class LoadSubscriptionTask implements Runnable {
    private final SubscriptionDetailsViewModel viewModel;
    private final long kuchiId;

    public LoadSubscriptionTask(SubscriptionDetailsViewModel viewModel, long kuchiId) {
        this.viewModel = viewModel;
        this.kuchiId = kuchiId;
    }

    @Override
    public void run() {
        KuchiDao dao = CitykomiDatabase.getInstance(viewModel.getApplication()).getKuchiDao();
        viewModel.feedItem = dao.getItem(kuchiId);
        viewModel.kuchis = dao.getRelated(kuchiId);
        // postValue works from any thread. The fields are set before it, and false means no kuchi
        // has this id.
        viewModel.loaded.postValue(viewModel.feedItem != null);
    }
}
