/*
 * Wraps the service calls made through the client: a sync that reads pending changes, writes them
 * to the local database and optionally acknowledges them, plus the registration id and app version
 * updates. notifyServer parses the sync body with RoomWriter as the parser's listener, then stores
 * report answers from the same body, and only after a successful parse sends the acknowledgement.
 * One shared instance is used, and each call builds its own client from the given context.
 */
package api;

import android.content.Context;
import android.util.Base64;

import com.pelrenia.citykomi.common.database.CitykomiDatabase;
import com.pelrenia.citykomi.common.database.entities.Kuchi;
import com.pelrenia.citykomi.common.database.entities.KuchiGroup;
import com.pelrenia.citykomi.common.database.entities.Kuchikomi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import broadcast.BroadcastActions;
import model.KuchikomiContent;
import unnamed.JsonParser;
import unnamed.KomiKuchiClient;

/**
 * The 3.8.4 calls to the service, through the 2.1.0 client and its endpoints: the komi sync
 * (read, store in the Room database, acknowledge) and the registration id and version updates.
 * Called off the main thread.
 */
public class ServerApi {
    private static final ServerApi instance = new ServerApi();

    public static ServerApi getInstance() {
        return instance;
    }

    /**
     * Tells the service this install has news to fetch: reads the pending changes, stores them
     * and, with acknowledge, acknowledges them. Sends REFRESH_FINISHED when the read succeeded,
     * or after a failure asked for by the user (userMode), so a spinner stops. Retries a failed
     * read up to retries times. Does nothing before the install is registered (appId null).
     */
    public boolean notifyServer(Context context, String appId, boolean acknowledge, boolean userMode, int retries) {
        // Without an install id nothing is sent and no REFRESH_FINISHED broadcast goes out, even
        // in userMode.
        if (appId == null) {
            return false;
        }
        unnamed.AppConfig.getInstance(); // the client's cipher keys
        KomiKuchiClient client = new KomiKuchiClient(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("KK_id", appId);
        boolean ok;
        try {
            Map<String, String> response = client.getSyncKomi(params);
            // A response counts only with status 200 and a body whose parse returns true.
            ok = isOk(response) && new JsonParser(response.get("body"), context, new RoomWriter(context)).parse();
            if (ok) {
                storeFlagAnswers(context, response.get("body"));
            }
            // The acknowledgement is sent only after the changes were stored.
            if (ok && acknowledge) {
                client.postSyncKomiAck(params);
            }
        } catch (RuntimeException e) {
            // no answer (offline): the client throws where the 2.1.0 queue counts a failure
            ok = false;
        }
        // Each retry is a full new attempt, so retries 2 allows up to three attempts; the nested
        // call sends the broadcast and its result is returned as is, so REFRESH_FINISHED goes out
        // at most once.
        if (!ok && retries > 0) {
            return notifyServer(context, appId, acknowledge, userMode, retries - 1);
        }
        if (ok || userMode) {
            BroadcastActions.REFRESH_FINISHED.send(context, null);
        }
        return ok;
    }

    /** Sends a new registration id, then the app version. */
    public boolean updateRegistration(Context context, String appId, String appVersion, String regId) {
        unnamed.AppConfig.getInstance(); // the client's cipher keys
        KomiKuchiClient client = new KomiKuchiClient(context);
        HashMap<String, String> params = new HashMap<>();
        params.put("KK_id", appId);
        params.put("regid", regId);
        params.put("version", appVersion);
        boolean ok = isOk(client.updateKomiRegId(params));
        // Both updates are always sent: the first result is saved before the second call, and the
        // second call runs before && checks it.
        return isOk(client.updateKomiAppVersion(params)) && ok;
    }

    /** The status and answer of this install's reports (FLAGS of a sync), into their Flag rows. */
    static void storeFlagAnswers(Context context, String body) {
        try {
            JSONArray flags = new JSONObject(body).optJSONArray("FLAGS");
            for (int i = 0; flags != null && i < flags.length(); i++) {
                JSONObject flag = flags.getJSONObject(i);
                // answer_date arrives in seconds and is stored in milliseconds (1,000 becomes
                // 1,000,000); a missing date or a JSON null answer text is stored as null, and a
                // missing status as 0.
                CitykomiDatabase.getInstance(context).getFlagDao().answer(flag.getString("id"), flag.optInt("status"),
                        flag.isNull("answer_text") ? null : flag.getString("answer_text"),
                        flag.has("answer_date") ? flag.getLong("answer_date") * 1000 : null, System.currentTimeMillis());
            }
        } catch (JSONException ignored) {
            // the messages of the sync are stored all the same
        }
    }

    static boolean isOk(Map<String, String> response) {
        // The status is compared as a string, so a null response or a missing status is simply not
        // ok.
        return response != null && "200".equals(response.get("statutcode"));
    }

    /** Writes the groups, kuchis and messages of a sync into the Room database. */
    public static class RoomWriter implements JsonParser.Listener {
        private final Context context;
        private final CitykomiDatabase db;

        public RoomWriter(Context context) {
            this.context = context;
            this.db = CitykomiDatabase.getInstance(context);
        }

        @Override
        public void onKuchiGroup(int type, long id, String name, String photo, boolean isSubscribed) {
            KuchiGroup group = new KuchiGroup();
            group.id = id;
            group.name = name;
            group.logoBase64 = photo;
            group.isSubscribed = isSubscribed;
            // The group's type is not stored; every group callback writes a row.
            db.getShareDao().insert(group);
        }

        @Override
        public void onKuchi(int type, long id, long groupId, String name, String photo, String logo, String address,
                            String mail, String phone, String details, String webSite) {
            if (type == 2) {
                db.getKuchiDao().deleteById(id);
                return;
            }
            Kuchi kuchi = new Kuchi();
            kuchi.id = id;
            kuchi.tagId = groupId;
            kuchi.name = name;
            kuchi.photoBase64 = photo;
            kuchi.logoBase64 = logo;
            kuchi.address = address;
            kuchi.mail = mail;
            kuchi.phoneNumber = phone;
            kuchi.textDetails = details;
            kuchi.webSite = webSite;
            // Every kuchi that arrives through a sync is stored with isListen set.
            kuchi.isListen = true;
            db.getKuchiDao().insert(kuchi);
        }

        @Override
        public void onKuchikomi(int type, long id, long kuchiId, String title, long begin, long end, String details,
                                String photo, int thanks, boolean isThanking, long lastUpdate) {
            if (type == 2) {
                db.getKuchikomiDao().deleteById(id);
                return;
            }
            // a message of a kuchi this install does not hold would break the foreign key
            if (db.getKuchiDao().getById(kuchiId) == null) {
                return;
            }
            Kuchikomi kuchikomi = new Kuchikomi();
            kuchikomi.id = id;
            kuchikomi.kuchiId = kuchiId;
            kuchikomi.startAt = begin;
            kuchikomi.endAt = end;
            kuchikomi.nbThanks = thanks;
            kuchikomi.isThanking = isThanking;
            boolean hasImage = photo != null && !photo.isEmpty();
            // Content type 2 marks a message with an image file and 1 a text-only one; the type
            // falls back to 1 when the image cannot be decoded or written.
            kuchikomi.contentTypeId = hasImage ? 2 : 1;
            try {
                // Title and details are stored together as one JSON object under the keys title
                // and body.
                kuchikomi.contentJson = new JSONObject().put("title", title).put("body", details).toString();
            } catch (JSONException e) {
                kuchikomi.contentJson = null;
            }
            if (hasImage) {
                KuchikomiContent content = kuchikomi.getKuchikomi();
                // The image is written to app-private storage before the row is inserted; an
                // invalid base64 string or a write error keeps the row, but as text only.
                try (FileOutputStream out = context.openFileOutput(content.getImageFileName(), Context.MODE_PRIVATE)) {
                    out.write(Base64.decode(photo, Base64.DEFAULT));
                } catch (IOException | IllegalArgumentException e) {
                    kuchikomi.contentTypeId = 1;
                }
            }
            db.getKuchikomiDao().insert(kuchikomi);
        }
    }
}
