/*
 * Holds the add-subscriptions screen's shared state as LiveData and runs its network calls on the
 * database executor. startSearch builds SubscriptionItem results, each marked subscribed when its
 * kuchi is already in the local database, and posts them to searchLiveData. toggle and selectAll
 * then change those same item objects in place, and subscribe reads their subscribed flags to
 * choose which ids to send. Both subscribe paths set the loading flag, send one request per id,
 * and report one combined result on the main thread.
 */
package search;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.SubscriptionItem;
import unnamed.KomiKuchiClient;
import utils.PreferencesManager;

/**
 * The search of kuchis to subscribe to (the service's search), the selection among the results,
 * and the subscription to the selected ones or to a scanned one. Shared by the screen's fragments.
 */
public class SubscriptionSearchViewModel extends AndroidViewModel {

    public final Application application;
    public final MutableLiveData<Boolean> ongoingLiveData = new MutableLiveData<>(false);
    /** The id of the item whose selection changed last; null after a reset. */
    public final MutableLiveData<Long> selectionLiveData = new MutableLiveData<>();
    public final MutableLiveData<List<SubscriptionItem>> searchLiveData = new MutableLiveData<>();
    /** true while the map tab is shown, false for the list tab. */
    public final MutableLiveData<Boolean> tabLiveData = new MutableLiveData<>(false);
    /** true once a scan is asked for (the camera permission is granted). */
    public final MutableLiveData<Boolean> scanLiveData = new MutableLiveData<>(false);
    public boolean autoSearchPending;

    public SubscriptionSearchViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
    }

    /**
     * setValue must run on the main thread; background work reports back through subscribe's
     * main-thread Handler or through searchLiveData's postValue instead.
     */
    public void setLoading(boolean loading) {
        ongoingLiveData.setValue(loading);
    }

    /**
     * Searches the kuchis whose name, details, group or town hold the query; the results arrive in
     * searchLiveData (empty when the search failed). The place filters, which no caller sets, are
     * not sent: the service's search takes the text alone.
     */
    public void startSearch(String query, String placeId, Double latitude, Double longitude) {
        // The request and the database lookups run on the database executor, off the main thread,
        // and the results come back through postValue.
        CitykomiDatabase.databaseExecutor.execute(() -> {
            HashMap<String, String> params = new HashMap<>();
            params.put("KK_id", PreferencesManager.instance.getAppId());
            params.put("search", query);
            unnamed.AppConfig.getInstance(); // the client's cipher keys
            // before this install is registered there is nothing to ask
            Map<String, String> response = params.get("KK_id") == null ? new HashMap<>()
                    : new KomiKuchiClient(application).searchKomi(params);
            List<SubscriptionItem> found = new ArrayList<>();
            // Any status other than 200, including a null response, leaves found empty.
            if (response != null && "200".equals(response.get("statutcode"))) {
                try {
                    JSONArray kuchis = new JSONObject(response.get("body")).getJSONArray("KUCHIS");
                    CitykomiDatabase db = CitykomiDatabase.getInstance(application);
                    for (int i = 0; i < kuchis.length(); i++) {
                        JSONObject k = kuchis.getJSONObject(i);
                        long id = k.getLong("id");
                        // optString turns a missing name or group into an empty string; lat and
                        // lng stay null when absent, which keeps the item off the map in
                        // ResultsObserver.
                        found.add(new SubscriptionItem(id, k.optString("name"), k.optString("kuchi_group_name"),
                                k.has("lat") ? k.getDouble("lat") : null, k.has("lng") ? k.getDouble("lng") : null,
                                db.getKuchiDao().getById(id) != null));
                    }
                } catch (JSONException e) {
                    // One malformed entry discards the whole list, so partial results are never
                    // posted.
                    found.clear();
                }
            }
            searchLiveData.postValue(found);
        });
    }

    /** The results of the last search. */
    public List<SubscriptionItem> getItems() {
        // The LiveData holds null before the first search; an empty list is returned instead, so
        // callers can always iterate.
        List<SubscriptionItem> items = searchLiveData.getValue();
        return items == null ? Collections.emptyList() : items;
    }

    /**
     * Counts the items whose subscribed flag is set, including results that were already stored
     * locally when the search ran.
     */
    public int getSelectedCount() {
        int count = 0;
        for (SubscriptionItem item : getItems()) {
            if (item.isSubscribed()) {
                count++;
            }
        }
        return count;
    }

    /** Selects or deselects one result (on the map), and tells the observers of selectionLiveData. */
    public void toggle(SubscriptionItem item) {
        item.setSubscribed(!item.isSubscribed());
        // Publishing the id rather than the item tells observers which row changed; setValue needs
        // the main thread, where the map clicks arrive.
        selectionLiveData.setValue(item.getId());
    }

    /** Selects all the results that can be, or deselects them all. */
    public void selectAll(boolean selected) {
        // The flag is set on each result from getItems, changing the shared objects in place;
        // observers are not notified here.
        for (SubscriptionItem item : getItems()) {
            item.setSubscribed(selected);
        }
    }

    /** Subscribes to the selected results (as a search subscription); done gets true when all worked. */
    public void subscribe(Consumer<Boolean> done) {
        // Every item whose flag is set is sent, including those already stored locally, since the
        // flag was preset from the database.
        List<Long> ids = new ArrayList<>();
        for (SubscriptionItem item : getItems()) {
            if (item.isSubscribed()) {
                ids.add(item.getId());
            }
        }
        subscribe(ids, "3", done);
    }

    /** Subscribes to a kuchi read from a QR code. */
    public void subscribeScanned(long kuchiId, Consumer<Boolean> done) {
        subscribe(Collections.singletonList(kuchiId), "0", done);
    }

    private void subscribe(List<Long> ids, String type, Consumer<Boolean> done) {
        setLoading(true);
        CitykomiDatabase.databaseExecutor.execute(() -> {
            unnamed.AppConfig.getInstance(); // the client's cipher keys
            KomiKuchiClient client = new KomiKuchiClient(application);
            // ok starts true and each response is ANDed into it, so one failure makes the whole
            // result false while the remaining ids are still sent; an empty id list gives true
            // without any request.
            boolean ok = true;
            for (long id : ids) {
                HashMap<String, String> params = new HashMap<>();
                params.put("KK_id", PreferencesManager.instance.getAppId());
                params.put("kuchiId", String.valueOf(id));
                params.put("subscribtionType", type);
                Map<String, String> response = client.subscribeKuchi(params);
                ok &= response != null && "200".equals(response.get("statutcode"));
            }
            // Copied into an effectively final variable so the lambda below can capture it.
            boolean result = ok;
            // The result is posted to the main looper so that done can touch views and setLoading
            // can use setValue.
            new Handler(Looper.getMainLooper()).post(() -> {
                setLoading(false);
                done.accept(result);
            });
        });
    }
}
