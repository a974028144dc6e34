/*
 * Sends an edited kuchikomi to the server: its id as kuchikomiId and its full toJson form as
 * json_data, together with the stored komi id, kuchi id and decrypted password. It follows
 * SendKuchikomiRequest, including treating a "511" reply as final.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class UpdateKuchikomiRequest extends BaseRequest {

    public UpdateKuchikomiRequest(Context context, Kuchikomi kuchikomi) {
        super(context, RequestType.UPDATE_KUCHIKOMI);
        String komiId = PrefsHelper.getKomiId(context);
        String kuchiId = PrefsHelper.getKuchiId(context);
        // The id comes from the kuchikomi itself, whereas DeleteKuchikomiRequest is given its id
        // directly.
        String kuchikomiId = String.valueOf(kuchikomi.getId());
        String kuchiPassword = PrefsHelper.getKuchiPassword(context);
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());
        kuchiPassword = cbcAesCipher.decrypt(kuchiPassword);

        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
        params.put("kuchikomiId", kuchikomiId);
        params.put("json_data", kuchikomi.toJson());
    }

    public UpdateKuchikomiRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.UPDATE_KUCHIKOMI, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.updateKuchikomi(params);
        return response;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");
        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");
        // containsValue matches "511" under any key, so that reply ends the request, and other
        // failures go to the base handling.
        if (response.containsValue("511")) {
            delete();
        } else {
            super.handleFailure();
        }
    }
}
