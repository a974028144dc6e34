/*
 * Sends a new registration id for a KK_id. On success it saves the id, marks the app activated,
 * announces ACTION_REGISTER_OK and removes the row, the same as RegisterKomiRequest.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class UpdateKomiRegIdRequest extends BaseRequest {

    public UpdateKomiRegIdRequest(Context aContext, String aKomiId, String aNewRegId) {
        super(aContext, RequestType.UPDATE_KOMI_REGID);

        this.params.put("KK_id", aKomiId);
        this.params.put("regid", aNewRegId);
    }

    public UpdateKomiRegIdRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.UPDATE_KOMI_REGID, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.updateKomiRegId(this.params);

        return this.response;
    }

    @Override
    public void onSuccess() {
        Log.i(this.logTag, "onSuccess");
        PrefsHelper.setKomiId(this.context, this.params.get("KK_id"));
        PrefsHelper.setAppActivated(this.context, true);
        KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_REGISTER_OK, "");

        this.delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // Every failure first marks the app as not activated.
        PrefsHelper.setAppActivated(this.context, false);

        // Handles every case itself, without the shared table. "501", "404" and "511" delete the
        // row, and timeouts keep it. Any other reply is only logged, so its row also stays
        // buffered.
        if (response.containsValue("501")) {
            delete();
        } else if (response.containsValue("404")) {
            delete();
        } else if (response.containsValue("ConnectTimeoutException") || response.containsValue("SocketTimeoutException") || response.containsValue("HttpHostConnectException")) {
            Log.e(logTag, "keep databuffer");
        } else if (response.containsValue("501")) {
            delete();
        } else if (response.containsValue("511")) {
            delete();
        } else {
            Log.e(logTag, "-----------------------------------------------------");
            Log.e(logTag, "Erreur non traitée correctement : " + response.toString());
            Log.e(logTag, "-----------------------------------------------------");
        }
    }

}
