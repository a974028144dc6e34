/*
 * Unsubscribes a komi from a kuchi group, passing the chosen option as a number string. Success
 * shows a confirmation on the komi screen and sends the application controller a komi sync action.
 * A "508" reply shows the already-unsubscribed error instead.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class UnsubscribeKuchiGroupRequest extends BaseRequest {

    public UnsubscribeKuchiGroupRequest(Context context, String komiId, String kuchiGroupId, int saveOptionValue) {
        super(context, RequestType.UNSUBSCRIBE_ON_KUCHI_GROUP);
        params.put("KK_id", komiId);
        params.put("kuchiGroupId", kuchiGroupId);
        // The key is sent exactly as spelled here, and an int such as 2 goes as the string "2".
        params.put("unsubscribeOoption", String.valueOf(saveOptionValue));
    }

    public UnsubscribeKuchiGroupRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.UNSUBSCRIBE_ON_KUCHI_GROUP, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.unsubscribeKuchiGroup(params);
        return response;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");
        KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_DISPLAY_UNSUBSCRIBE_ON_KUCHI_GROUP_SUCCESS, "");
        // Both broadcasts are sent before delete() ends the request.
        ApplicationControllerBR.sendAction(context, ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, "");
        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");
        if (response.containsValue("508")) {
            KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_ALREADY_UNSUBSCRIBE_ON_KUCHIGROUP, "");
            delete();
        } else
            super.handleFailure();
    }
}
