/*
 * Fetches sync data for a KK_id and passes the reply body to the application's network manager. At
 * most one SYNC_KOMI_DATA row is kept in the buffer.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

import java.util.HashMap;
import java.util.List;

public class SyncKomiDataRequest extends BaseRequest {

    public SyncKomiDataRequest(Context aContext, String aKomiId) {
        super(aContext, RequestType.SYNC_KOMI_DATA);
        this.params.put("KK_id", aKomiId);
    }

    public SyncKomiDataRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.SYNC_KOMI_DATA, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.getSyncKomi(this.params);

        return this.response;
    }

    /**
     * A new request is skipped with -1 whenever any SYNC_KOMI_DATA row is already stored. A stored
     * request always goes to super.save.
     */
    @Override
    public long save() {
        long result = -1;
        boolean isSaved = false;

        if (id == -1) {
            List<BaseRequest> sameBuffers = this.database.getBuffersByType(this.action);
            if (sameBuffers.size() >= 1) {
                isSaved = true;
            }
        }

        if (!isSaved) {
            Log.i(this.logTag, "Is saved !");
            result = super.save();
        }

        return result;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");

        // Needs the application context to be an ApplicationController. A failed cast or a null
        // body ends in the catch, and the row is removed either way, so that data is not fetched
        // again by this request.
        try {
            String body = this.response.get("body");
            ((ApplicationController)context.getApplicationContext()).getNetworkManager().saveSyncData(body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // "508" sends ACTION_DISPLAY_ERROR_KOMI_OFF and drops the row. Other replies use the
        // shared table.
        if (response.containsValue("508")) {
            KomiBaseActivityBR.sendAction(this.context, KomiBaseActivityBR.Action.ACTION_DISPLAY_ERROR_KOMI_OFF, "");
            delete();
        } else {
            super.handleFailure();
        }
    }
}
