/*
 * Posts a sync acknowledgement for the stored kuchi, using the komi id, kuchi id and decrypted
 * password read from preferences at construction. Unlike most of the other requests here,
 * handleFailure has no special reply code and always defers to the base class.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SyncKuchiAckRequest extends BaseRequest {

    public SyncKuchiAckRequest(Context context) {
        super(context, RequestType.SYNC_KUCHI_ACK);
        String komiId = PrefsHelper.getKomiId(this.context);
        String kuchiId = PrefsHelper.getKuchiId(this.context);
        String kuchiPassword = PrefsHelper.getKuchiPassword(this.context);
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());
        // The stored password is encrypted, and this decrypts it with the same key pair used when
        // RegisterKuchiRequest saved it.
        kuchiPassword = cbcAesCipher.decrypt(kuchiPassword);

        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
    }

    public SyncKuchiAckRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.SYNC_KUCHI_ACK, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.postSyncKuchiAck(params);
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
        super.handleFailure();
    }

}
