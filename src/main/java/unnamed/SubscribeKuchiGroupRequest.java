/*
 * Subscribes to a kuchi group, keeping at most one buffered row per kuchiGroupId. On success it
 * asks for a komi sync through ApplicationControllerBR with ACTION_GET_KOMI_SYNC. It then shows a
 * success notice and removes the row.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;
import java.util.List;

public class SubscribeKuchiGroupRequest extends BaseRequest {

    /**
     * params hold KK_id, kuchiGroupId and the key "subscribtionType", spelled as here.
     */
    public SubscribeKuchiGroupRequest(Context aContext, String aKomiId, String aKuchiGroupId, String aSubscriptionType) {
        super(aContext, RequestType.SUBSCRIBE_ON_KUCHI_GROUP);

        this.params.put("KK_id", aKomiId);
        this.params.put("kuchiGroupId", aKuchiGroupId);
        this.params.put("subscribtionType", aSubscriptionType);
    }

    public SubscribeKuchiGroupRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SUBSCRIBE_ON_KUCHI_GROUP, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.subscribeKuchiGroup(this.params);


        return this.response;
    }

    /**
     * Only a new request is checked. If any buffered SUBSCRIBE_ON_KUCHI_GROUP row has the same
     * kuchiGroupId, nothing is saved and -1 is returned. Rows with null params or no group id
     * never match, and a stored request (id not -1) always goes to super.save.
     */
    @Override
    public long save() {
        boolean sameBuffer = false;

        if (this.id == -1) {
            List<BaseRequest> requests = this.database.getBuffersByType(this.action);
            // The loop stops at the first match. For example, buffered group ids "7" and "9" with
            // this request's "9" set sameBuffer on the second row.
            for (int i = 0; !sameBuffer && i < requests.size(); i++) {
                BaseRequest request = requests.get(i);
                if (request.params != null && request.params.containsKey("kuchiGroupId") && request.params.get("kuchiGroupId") != null && request.params.get("kuchiGroupId").equals(this.params.get("kuchiGroupId"))) {
                    sameBuffer = true;
                }
            }
        }

        return sameBuffer ? -1 : super.save();
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");

        // The sync request is sent before the success notice and the delete.
        ApplicationControllerBR.sendAction(this.context, ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, "");

        KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS, "");
        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // "511" and "508" each send their own notice before the row is dropped. Other values use
        // the shared table.
        if (response.containsValue("511")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP, "");
            delete();
        } else if (response.containsValue("508")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_GROUP_OFF, "");
            delete();
        } else {
            super.handleFailure();
        }

    }
}
