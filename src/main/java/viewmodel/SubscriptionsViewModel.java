/*
 * Exposes the subscribed kuchis as LiveData read from the database.
 */
package viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import java.util.List;

import model.FeedItem;

/** The subscribed kuchis, as the database holds them. */
public class SubscriptionsViewModel extends AndroidViewModel {
    public final Context context;
    public final LiveData<List<FeedItem>> subscriptions;

    public SubscriptionsViewModel(@NonNull Application application) {
        super(application);
        // Holds the application, not an activity, so outliving a screen keeps no activity alive.
        context = application;
        // The query runs only while the LiveData is observed, and Room posts a new list whenever
        // its tables change, so no refresh method is needed.
        subscriptions = CitykomiDatabase.getInstance(application).getKuchiDao().getSubscriptions();
    }
}
