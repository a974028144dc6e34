/*
 * Unsubscribes a komi from a single kuchi, sending only the komi id and kuchi id with no password.
 * Success ends the request silently. A "508" value anywhere in the reply shows the
 * already-unsubscribed error on the komi screen before ending it, and other failures go to
 * BaseRequest.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class UnsubscribeKuchiRequest extends BaseRequest {

    public UnsubscribeKuchiRequest(Context context, String komiId, String kuchiId) {
        super(context, RequestType.UNSUBSCRIBE_ON_KUCHI);
        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
    }

    public UnsubscribeKuchiRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.UNSUBSCRIBE_ON_KUCHI, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.unsubscribeKuchi(params);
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
            KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_ALREADY_UNSUBSCRIBE_ON_KUCHI, "");
            delete();
        } else
            super.handleFailure();
    }
}
