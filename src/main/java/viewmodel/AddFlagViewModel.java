/*
 * Backs the steps of the add-flag screen. draftFlag gathers the user's answers. loadKuchis fetches
 * the kuchis that take reports, stores them with their categories, and publishes the stored list
 * to kuchiList and categories. submit posts the draft as JSON. Only after the service answers 200
 * does it store the flag locally, then it reports the outcome on the main thread. The same draft
 * and its id live as long as the view model.
 */
package viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Category;
import com.pelrenia.citykomi.common.database.entities.Flag;
import com.pelrenia.citykomi.common.database.entities.KuchiFlag;
import com.pelrenia.citykomi.common.database.entities.KuchiFlagCategoryCrossRef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import daos.KuchiFlagDao;
import model.Broadcaster;
import unnamed.HttpRequester;
import utils.PreferencesManager;

/**
 * The report (Flag) being written through the add-flag steps, the kuchis that accept reports with
 * their categories, and the sending of the report to the service (POST flag/{appId}).
 */
public class AddFlagViewModel extends AndroidViewModel {
    /**
     * Base of both calls: the kuchi list appends kuchis/ and the app id, the report appends only
     * the app id.
     */
    private static final String URL = "https://www.service.example/web/rest/flag/";

    public final Application application;
    /** The kuchi the report goes to. */
    public Broadcaster chosen;
    public final Flag draftFlag = new Flag();
    public final MutableLiveData<List<Broadcaster>> kuchiList = new MutableLiveData<>();
    /** The categories each kuchi of kuchiList accepts, by kuchi id. */
    public final Map<Long, List<Category>> categories = new HashMap<>();

    public AddFlagViewModel(@NonNull Application application) {
        super(application);
        this.application = application;
        // Made once per view model, so the id sent to the service is the key the flag is stored
        // and later looked up under.
        draftFlag.id = UUID.randomUUID().toString();
    }

    /**
     * Off the main thread: reads the kuchis that accept reports from the service (GET
     * flag/kuchis/{appId}) into the database, then lists those the database holds.
     */
    public List<Broadcaster> loadKuchis() {
        KuchiFlagDao dao = CitykomiDatabase.getInstance(application).getKuchiFlagDao();
        Map<Long, String> groupNames = new HashMap<>();
        // Must run off the main thread, since the request and the database work block.
        Map<String, String> response = new HttpRequester(application).get(URL + "kuchis/" + PreferencesManager.instance.getAppId());
        // On a failed or non-200 reply, nothing is fetched, but the list below is still built from
        // what the database already holds.
        if (response != null && "200".equals(response.get("statutcode"))) {
            try {
                JSONArray kuchis = new JSONObject(response.get("body")).getJSONArray("KUCHIS");
                for (int i = 0; i < kuchis.length(); i++) {
                    JSONObject k = kuchis.getJSONObject(i);
                    KuchiFlag kuchi = new KuchiFlag();
                    kuchi.id = k.getLong("id");
                    // optLong returns 0 when kuchi_group_id is missing, so such a kuchi gets tag 0
                    // rather than an error.
                    kuchi.tagId = k.optLong("kuchi_group_id");
                    kuchi.name = k.optString("name");
                    JSONObject address = k.optJSONObject("address");
                    // With address1 A, postal_code P and city C, this gives "A, P C". A missing
                    // address object leaves the address null.
                    kuchi.address = address == null ? null : address.optString("address1") + ", "
                            + address.optString("postal_code") + " " + address.optString("city");
                    kuchi.isKuchiFlag = true;
                    // Group names exist only for kuchis in this reply; a stored kuchi that is not
                    // in it gets a null group name below.
                    groupNames.put(kuchi.id, k.optString("kuchi_group_name"));
                    dao.insert(kuchi);
                    JSONArray accepted = k.optJSONArray("categories");
                    // The null check sits in the loop condition, so a kuchi without categories is
                    // stored without any cross references.
                    for (int j = 0; accepted != null && j < accepted.length(); j++) {
                        Category category = new Category();
                        category.categoryId = accepted.getJSONObject(j).getLong("id");
                        category.name = accepted.getJSONObject(j).optString("name");
                        dao.insert(category);
                        KuchiFlagCategoryCrossRef ref = new KuchiFlagCategoryCrossRef();
                        ref.kuchiId = kuchi.id;
                        ref.categoryId = category.categoryId;
                        dao.insert(ref);
                    }
                }
            } catch (JSONException ignored) {
                // the kuchis already stored are listed
            }
        }
        List<Broadcaster> list = new ArrayList<>();
        for (KuchiFlag kuchi : dao.getAll()) {
            list.add(new Broadcaster(kuchi, groupNames.get(kuchi.id)));
            // Filled for every listed kuchi, so a screen can look up categories by any id in
            // kuchiList.
            categories.put(kuchi.id, dao.getCategories(kuchi.id));
        }
        // postValue rather than setValue, since this runs off the main thread.
        kuchiList.postValue(list);
        return list;
    }

    /** Sends the report; once the service took it, it is stored with its creation time. */
    public void submit(Consumer<Boolean> done) {
        // The same draft object is captured, so edits made while the request runs can still reach
        // the body, depending on when they happen.
        Flag flag = draftFlag;
        CitykomiDatabase.databaseExecutor.execute(() -> {
            boolean ok;
            try {
                // org.json drops a key whose value is null, so unset text fields such as a missing
                // photo are left out of the body rather than sent as null.
                JSONObject body = new JSONObject().put("flag", new JSONObject().put("id", flag.id)
                        .put("kuchi_id", flag.kuchiId).put("category_id", flag.categoryId)
                        .put("description", flag.description).put("photo", flag.photoBase64)
                        .put("address", flag.address).put("zipcode", flag.zipcode).put("city", flag.city)
                        .put("lat", flag.lat).put("lng", flag.lng));
                Map<String, String> response = new HttpRequester(application).post(
                        URL + PreferencesManager.instance.getAppId(), null, body, false);
                // Only a 200 counts; a null reply or any other code leaves nothing stored.
                ok = response != null && "200".equals(response.get("statutcode"));
            } catch (JSONException e) {
                ok = false;
            }
            if (ok) {
                // Both times get the same value, taken after the service accepted the report.
                flag.createdAt = flag.updatedAt = System.currentTimeMillis();
                CitykomiDatabase.getInstance(application).getFlagDao().insert(flag);
            }
            // Copied into a final local so the main-thread lambda can capture it.
            boolean result = ok;
            // The callback always runs on the main thread, whether or not the report was sent.
            new Handler(Looper.getMainLooper()).post(() -> done.accept(result));
        });
    }
}
