/*
 * Uses the same client call, restClient.subscribeKuchi, and the same success path as
 * SubscribeKuchiRequest. It is buffered under SUBSCRIBE_ON_KUCHI_SEARCH, so it counts as a
 * separate request type.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class SubscribeKuchiSearchRequest extends SubscriptionRequest {


    public SubscribeKuchiSearchRequest(Context aContext, String aKomiId, String aKuchiId, String aSubscriptionType) {
        super(aContext, RequestType.SUBSCRIBE_ON_KUCHI_SEARCH);

        this.params.put("KK_id", aKomiId);
        this.params.put("kuchiId", aKuchiId);
        this.params.put("subscribtionType", aSubscriptionType);
    }

    public SubscribeKuchiSearchRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SUBSCRIBE_ON_KUCHI_SEARCH, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.subscribeKuchi(this.params);

        return this.response;
    }

    @Override
    public void onSuccess() {
        Log.i(this.logTag, "KomiSusubscribeKuchiSearch posted");

        ApplicationControllerBR.sendAction(this.context, ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, "");

        this.delete();
    }

    /**
     * Removes the row before checking anything, so every failure, timeouts and "404" included, is
     * dropped without another attempt. Only "508" also sends a notice, and the shared table is
     * never used.
     */
    @Override
    public void handleFailure() {
        this.delete();
        if (response.containsValue("508")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_OR_KOMI_OFF, "");
            delete();
        }
    }

}
