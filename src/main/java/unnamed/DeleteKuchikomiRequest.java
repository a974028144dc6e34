/*
 * Builds a request that asks the server to delete one kuchikomi, sending the komi id, kuchi id and
 * decrypted password stored in preferences along with it. performRestActions keeps the server's
 * reply in response, and onSuccess and handleFailure then read that reply.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class DeleteKuchikomiRequest extends BaseRequest {

    public DeleteKuchikomiRequest(Context mContext, long kuchikomiId) {
        super(mContext, RequestType.DELETE_KUCHIKOMI);
        String komiId = PrefsHelper.getKomiId(mContext);
        String kuchiId = PrefsHelper.getKuchiId(mContext);
        String kuchiPassword = PrefsHelper.getKuchiPassword(mContext);
        // The password sits encrypted in preferences, and decrypting it with the same second/third
        // key pair that RegisterKuchiRequest encrypts with gives the plain value the server
        // receives.
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());
        kuchiPassword = cbcAesCipher.decrypt(kuchiPassword);
        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
        params.put("kuchikomiId", String.valueOf(kuchikomiId));
    }

    public DeleteKuchikomiRequest(Context mContext, long id, HashMap<String, String> attrs) {
        super(mContext, id, RequestType.DELETE_KUCHIKOMI, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.deleteKuchikomi(params);
        return response;
    }

    @Override
    public void onSuccess() {
        Log.d(logTag, "onSuccess");
        delete();
    }

    @Override
    public void handleFailure() {
        Log.d(logTag, "onFailed");
        // containsValue scans every entry's value, so a "503" under any key ends the request here
        // instead of passing it to the base failure handling.
        if (response.containsValue("503")) {
            delete();
        } else {
            super.handleFailure();
        }
    }
}
