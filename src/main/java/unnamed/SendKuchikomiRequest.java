/*
 * Queues a new kuchikomi for upload, serialised with toJson into json_data alongside the stored
 * komi id, kuchi id and decrypted password. The reply kept by performRestActions then drives
 * onSuccess or handleFailure.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SendKuchikomiRequest extends BaseRequest {

    public SendKuchikomiRequest(Context context, Kuchikomi kuchikomi) {
        super(context, RequestType.SEND_KUCHIKOMI);
        String komiId = PrefsHelper.getKomiId(context);
        String kuchiId = PrefsHelper.getKuchiId(context);
        String kuchiPassword = PrefsHelper.getKuchiPassword(context);
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());
        // Decryption uses the same key pair RegisterKuchiRequest encrypts with, so the server
        // receives the plain password.
        kuchiPassword = cbcAesCipher.decrypt(kuchiPassword);

        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
        params.put("json_data", kuchikomi.toJson());
    }

    public SendKuchikomiRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.SEND_KUCHIKOMI, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.sendKuchikomi(params);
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
        // A "511" as any value in the reply ends the request just as success does, and any other
        // failure goes to the base handling.
        if (response.containsValue("511")) {
            delete();
        } else
            super.handleFailure();
    }
}
