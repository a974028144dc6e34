/*
 * Reports the app version for a KK_id. On success the version is stored in preferences and the row
 * removed.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class UpdateAppVersionRequest extends BaseRequest {

    public UpdateAppVersionRequest(Context aContext, String aKomiId, String aAppVersion) {
        super(aContext, RequestType.UPDATE_APP_VERSION);

        this.params.put("KK_id", aKomiId);
        this.params.put("version", aAppVersion);
    }

    public UpdateAppVersionRequest(Context aContext, long aId, HashMap<String, String> aParams) {
        super(aContext, aId, RequestType.UPDATE_APP_VERSION, aParams);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(this.logTag, "performRestActions");
        this.response = this.restClient.updateKomiAppVersion(this.params);

        return this.response;
    }

    @Override
    public void onSuccess() {
        Log.i(this.logTag, "onSuccess");

        // Stores the value that was sent, not one read from the reply.
        PrefsHelper.setAppVersion(this.context, this.params.get("version"));

        this.delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");

        // "511" drops the row with no notice. Other replies use the shared table.
        if (response.containsValue("511")) {
            delete();
        } else {
            super.handleFailure();
        }
    }
}
