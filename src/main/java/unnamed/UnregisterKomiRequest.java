/*
 * Asks the server to unregister the given komi id, which is the only parameter sent, and reads no
 * kuchi credentials. Both success and a "508" value in the reply end the request through delete(),
 * and other failures go to the base handling.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class UnregisterKomiRequest extends BaseRequest {

    public UnregisterKomiRequest(Context context, String komiId) {
        super(context, RequestType.UNREGISTER_KOMI);
        params.put("KK_id", komiId);
    }

    public UnregisterKomiRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.UNREGISTER_KOMI, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.unregisterKomi(params);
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
            delete();
        } else
            super.handleFailure();
    }
}
