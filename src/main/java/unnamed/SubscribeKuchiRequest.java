/*
 * Subscribes to one kuchi through the SubscriptionRequest base. On success it only asks for a komi
 * sync via ACTION_GET_KOMI_SYNC and removes the row. Unlike the group request, it shows no success
 * notice and saves without deduplication.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class SubscribeKuchiRequest extends SubscriptionRequest {

    /**
     * params hold KK_id, kuchiId and the key "subscribtionType", spelled as here.
     */
    public SubscribeKuchiRequest(Context aContext, String aKomiId, String aKuchiId, String aSubscriptionType) {
        super(aContext, RequestType.SUBSCRIBE_ON_KUCHI);

        this.params.put("KK_id", aKomiId);
        this.params.put("kuchiId", aKuchiId);
        this.params.put("subscribtionType", aSubscriptionType);
    }

    public SubscribeKuchiRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SUBSCRIBE_ON_KUCHI, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.subscribeKuchi(this.params);

        return this.response;
    }

    @Override
    public void onSuccess() {
        Log.i(this.logTag, "KomiSusubscribeKuchi posted");

        ApplicationControllerBR.sendAction(this.context, ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, "");

        this.delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // "511" and "508" send their notices and delete the row. Other replies go to the shared
        // table, where "404" and timeouts keep the row.
        if (response.containsValue("511")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_ALREADY_SUBSCRIBE_ON_KUCHI, "");
            delete();
        } else if (response.containsValue("508")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_OR_KOMI_OFF, "");
            delete();
        } else {
            super.handleFailure();
        }
    }
}
