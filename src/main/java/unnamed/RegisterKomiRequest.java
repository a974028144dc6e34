/*
 * Registers an id and registration id with the server. On success it records the id and activation
 * in preferences, announces ACTION_REGISTER_OK and drops the buffered row.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class RegisterKomiRequest extends BaseRequest {

    /**
     * New request, not yet stored. params hold KK_id and KK_regId.
     */
    public RegisterKomiRequest(Context aContext, String aKomiId, String aRegistrationId) {
        super(aContext, RequestType.REGISTER_KOMI);
        this.params.put("KK_id", aKomiId);
        this.params.put("KK_regId", aRegistrationId);
    }

    public RegisterKomiRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.REGISTER_KOMI, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.registerKomi(this.params);

        return this.response;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");
        // Stores the id that was sent, not one read from the reply.
        PrefsHelper.setKomiId(this.context, this.params.get("KK_id"));
        PrefsHelper.setAppActivated(this.context, true);
        KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_REGISTER_OK, "");

        this.delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // Runs before any branch, so every failure leaves the app marked as not activated.
        PrefsHelper.setAppActivated(this.context, false);

        if (response.containsValue("501")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DIALOG_ERROR_KOMI_REGISTER, "");
            delete();
        } else if (response.containsValue("511")) {
            delete();
        } else if (response.containsValue("ConnectTimeoutException") || response.containsValue("SocketTimeoutException") || response.containsValue("HttpHostConnectException")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_NO_INTERNET_CONNEXION_FIRST, "");
            delete();
        } else {
            // Falls back to the shared table, where "404" keeps the row.
            super.handleFailure();
        }
    }
}
