/*
 * Posts a sync acknowledgement for one KK_id and removes the buffered row on success. Failures are
 * logged, then handled entirely by the shared table in BaseRequest, so "404" and timeouts keep the
 * row for another attempt.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SyncKomiAckRequest extends BaseRequest {

    public SyncKomiAckRequest(Context aContext, String aKomiId) {
        super(aContext, RequestType.SYNC_KOMI_ACK);
        this.params.put("KK_id", aKomiId);
    }

    public SyncKomiAckRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SYNC_KOMI_ACK, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.postSyncKomiAck(this.params);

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
        super.handleFailure();
    }
}
