/*
 * Holds the details page's state in the activity scope. LoadSubscriptionTask fills feedItem and
 * kuchis and posts loaded, and screens observe loaded before reading feedItem. The actions start
 * another details page or hand sharing to ShareHelper.
 */
package details;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.pelrenia.citykomi.common.database.entities.Kuchi;
import com.pelrenia.citykomi.ui.subscriptionDetails.SubscriptionDetailsActivity;

import java.util.List;

import model.FeedItem;
import model.Profile;
import model.Subscription;
import sharing.ShareHelper;

/** One kuchi's page: the kuchi (once loaded), its messages and the other kuchis of its group. */
public class SubscriptionDetailsViewModel extends AndroidViewModel {
    /**
     * A plain field, null until loaded; read it only after loaded fires.
     */
    public FeedItem feedItem;
    public LiveData<List<Subscription>> feedItems;
    public LiveData<List<Kuchi>> kuchis;
    public final MutableLiveData<Boolean> loaded = new MutableLiveData<>();

    public SubscriptionDetailsViewModel(@NonNull Application application) {
        super(application);
    }

    /** Opens the page of a related kuchi. */
    public void select(Subscription subscription) {
        // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start
        // an activity from it.
        getApplication().startActivity(new Intent(getApplication(), SubscriptionDetailsActivity.class)
                .putExtra("KUCHI_ID", subscription.kuchi.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void share(Profile profile, int shareType) {
        ShareHelper.send(profile, shareType);
    }
}
