/*
 * Calls the client's deleteSyncKuchiRAZ for the stored kuchi, with the komi id, kuchi id and
 * decrypted password from preferences. Success simply ends the request. A "508" anywhere in the
 * reply shows the kuchi-off error on the kuchi screen and also ends it, while other failures fall
 * to BaseRequest.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivityBR;

import java.util.HashMap;

public class SyncKuchiRazRequest extends BaseRequest {

    public SyncKuchiRazRequest(Context context) {
        super(context, RequestType.SYNC_KUCHI_RAZ);
        String komiId = PrefsHelper.getKomiId(this.context);
        String kuchiId = PrefsHelper.getKuchiId(this.context);
        String kuchiPassword = PrefsHelper.getKuchiPassword(this.context);
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());
        // Decrypts with the same key pair RegisterKuchiRequest used to encrypt the saved password,
        // so the plain value goes into params.
        kuchiPassword = cbcAesCipher.decrypt(kuchiPassword);

        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
    }

    public SyncKuchiRazRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.SYNC_KUCHI_RAZ, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.deleteSyncKuchiRAZ(params);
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
        if (response.containsValue("508")) {
            KuchiActivityBR.sendAction(context, KuchiActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_OFF, "");
            delete();
        } else
            super.handleFailure();
    }
}
