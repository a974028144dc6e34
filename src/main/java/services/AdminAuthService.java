/*
 * Keeps one shared admin session whose token is set by a successful login and cleared by logout;
 * getKuchis needs that token and returns null without it. Each call makes a blocking request
 * through HttpRequester, so it must run off the main thread. login reports its outcome only by
 * broadcast, choosing the failure text from the status code.
 */
package services;

import android.content.Context;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.entities.Kuchi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import broadcast.BroadcastActions;
import unnamed.HttpRequester;

/**
 * The admin session with the service: login by username and password (POST admin/login), the
 * admin's kuchis (GET admin/kuchis/{token}) and logout (DELETE admin/{token}). Called off the main
 * thread; the login's result is broadcast (LOGIN_OK, or LOGIN_FAILED with the message to show).
 */
public class AdminAuthService {
    private static final String URL = "https://www.service.example/web/rest/admin/";
    /**
     * Created eagerly, so getInstance always returns the same object and every caller shares one
     * token.
     */
    private static final AdminAuthService instance = new AdminAuthService();

    /** The session's token; null when logged out. */
    public String token;

    public static AdminAuthService getInstance() {
        return instance;
    }

    public void login(Context context, String deviceId, String username, String password) {
        HashMap<String, String> form = new HashMap<>();
        form.put("deviceId", deviceId);
        form.put("username", username);
        form.put("password", password);
        Map<String, String> response = new HttpRequester(context).post(URL + "login", form, null, true);
        // A null response leaves code null, which ends in the generic error message.
        String code = response == null ? null : response.get("statutcode");
        try {
            if ("200".equals(code)) {
                // The token is read from admin.token in the body; if that path is missing, the
                // JSONException below turns the success into a generic failure and token keeps its
                // previous value.
                token = new JSONObject(response.get("body")).getJSONObject("admin").getString("token");
                BroadcastActions.LOGIN_OK.send(context, null);
                // Returning here keeps a successful login from also reaching the failure broadcast
                // below.
                return;
            }
        } catch (JSONException e) {
            code = null;
        }
        // 502 unknown user, 503 wrong password; anything else: the service could not be reached
        int message = "502".equals(code) || "503".equals(code) ? R.string.activity_admin_login_wrong : R.string.activity_admin_login_error;
        BroadcastActions.LOGIN_FAILED.send(context, context.getString(message));
    }

    /** The kuchis of the logged-in admin; null when they could not be read. */
    public List<Kuchi> getKuchis(Context context) {
        // Without a session no request is made.
        if (token == null) {
            return null;
        }
        Map<String, String> response = new HttpRequester(context).get(URL + "kuchis/" + token);
        if (response == null || !"200".equals(response.get("statutcode"))) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(response.get("body")).getJSONArray("KUCHIS");
            List<Kuchi> kuchis = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject k = array.getJSONObject(i);
                Kuchi kuchi = new Kuchi();
                kuchi.id = k.getLong("id");
                // optLong gives 0 when kuchi_group_id is absent; the text fields below likewise
                // become empty strings when missing.
                kuchi.tagId = k.optLong("kuchi_group_id");
                kuchi.name = k.optString("name");
                kuchi.textDetails = k.optString("details");
                JSONObject address = k.optJSONObject("address");
                // The parts are joined as address1, then postal_code and city: parts A, P and C
                // give "A, P C". With no address object the field stays null.
                kuchi.address = address == null ? null : address.optString("address1") + ", "
                        + address.optString("postal_code") + " " + address.optString("city");
                kuchi.mail = k.optString("mail_address");
                kuchi.phoneNumber = k.optString("phone_number");
                kuchi.webSite = k.optString("web_site");
                kuchis.add(kuchi);
            }
            return kuchis;
        } catch (JSONException e) {
            // A malformed body discards any kuchis read so far and returns null, just as a failed
            // request does.
            return null;
        }
    }

    public void logout(Context context) {
        if (token != null) {
            // The token is cleared whatever the DELETE returns, so the session counts as ended
            // even if the service was not reached.
            new HttpRequester(context).delete(URL + token);
            token = null;
        }
    }
}
