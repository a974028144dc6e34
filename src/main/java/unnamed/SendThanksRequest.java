/*
 * Sends thanks for one kuchikomi and removes the buffered row on success. Failures use the shared
 * handling plus one extra case.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;

public class SendThanksRequest extends BaseRequest {

    /**
     * Reads KK_id from preferences rather than taking it as an argument, and stores the kuchikomi
     * id as a string.
     */
    public SendThanksRequest(Context aContext, long aKuchikomiId) {
        super(aContext, RequestType.SEND_THANKS);
        this.params.put("KK_id", PrefsHelper.getKomiId(aContext));
        this.params.put("kuchikomiId", String.valueOf(aKuchikomiId));
    }

    public SendThanksRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SEND_THANKS, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.sendThanks(this.params);

        return this.response;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");
        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // "511" sends ACTION_DISPLAY_ERROR_KOMI_ALREADY_THX_FOR_KUCHI and drops the row. All other
        // replies use the shared table.
        if (response.containsValue("511")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_ALREADY_THX_FOR_KUCHI, "");
            delete();
        } else {
            super.handleFailure();
        }
    }
}
