/*
 * A process-wide singleton that makes GET requests through HttpRequester. One kuchi's messages are
 * parsed by JsonParser and written to Room through RoomWriter. A message's image arrives as base64
 * inside a JSON body. Every failure becomes false or null.
 */
package feed;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import api.ServerApi;
import unnamed.HttpRequester;
import unnamed.JsonParser;

/**
 * The 3.8.4 reads from the service that the 2.1.0 client has no call for, through its transport:
 * one kuchi's messages (GET kuchikomis/{kuchiId}/{appId}, answered in the sync's form) and a
 * message's full image (GET photo/{id}). Called off the main thread.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();
    private static final String URL = "https://www.service.example/web/rest/";

    public static ServiceManager getInstance() {
        return instance;
    }

    /** Stores the kuchi's messages; false when the service could not be read. */
    public boolean fetchKuchikomis(Context context, String appId, long kuchiId) {
        // Without an app id no request is made.
        if (appId == null) {
            return false;
        }
        Map<String, String> response = new HttpRequester(context).get(URL + "kuchikomis/" + kuchiId + "/" + appId);
        // True only when the status is 200 and the parser reports success; a failed request never
        // reaches the parser.
        return isOk(response) && new JsonParser(response.get("body"), context, new ServerApi.RoomWriter(context)).parse();
    }

    /** The full image of a message, or null. */
    public byte[] downloadPhoto(Context context, long kuchikomiId) {
        Map<String, String> response = new HttpRequester(context).get(URL + "photo/" + kuchikomiId);
        if (!isOk(response)) {
            return null;
        }
        try {
            String photo = new JSONObject(response.get("body")).optString("photo");
            // A missing photo field counts as no photo, and bad base64 throws
            // IllegalArgumentException, which is caught below.
            return photo.isEmpty() ? null : Base64.decode(photo, Base64.DEFAULT);
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isOk(Map<String, String> response) {
        // The status is compared as the string "200" under the "statutcode" key; a null map counts
        // as failure.
        return response != null && "200".equals(response.get("statutcode"));
    }
}
