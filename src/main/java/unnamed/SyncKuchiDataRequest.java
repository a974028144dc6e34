/*
 * Fetches the kuchi's data from the server and hands the reply's body to the app storage to sync.
 * It overrides save so that a fresh request is not saved while one of its type is already
 * buffered. On a "508" reply it shows the kuchi-off error on the kuchi screen.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivityBR;

import java.util.HashMap;

public class SyncKuchiDataRequest extends BaseRequest {
    public SyncKuchiDataRequest(Context context) {
        super(context, RequestType.SYNC_KUCHI_DATA);
        String komiId = PrefsHelper.getKomiId(this.context);
        String kuchiId = PrefsHelper.getKuchiId(this.context);
        String kuchiPassword = PrefsHelper.getKuchiPassword(this.context);
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());
        kuchiPassword = cbcAesCipher.decrypt(kuchiPassword);

        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
    }

    public SyncKuchiDataRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.SYNC_KUCHI_DATA, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.getSyncKuchi(params);
        return response;
    }

    @Override
    public long save() {
        long responseId = -1;
        // True only for a fresh request (id -1) when the database already holds a buffer of this
        // type. For example, id -1 with two buffered returns -1 without saving, while a request
        // with any other id always reaches super.save().
        boolean isSaved = id == -1L && database.getBuffersByType(action).size() >= 1;
        if (!isSaved) {
            Log.i(logTag, "Is saved !");
            responseId = super.save();
        }
        return responseId;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");
        // Any exception from the sync or the broadcast is printed and swallowed, so delete() below
        // still runs.
        try {
            String jsonData = response.get("body");
            if (jsonData != null) {
                ((ApplicationController) context.getApplicationContext()).getStorage().syncWithServer(jsonData);
            } else {
                // A reply without a body skips the sync and only asks the kuchi screen to refresh.
                KuchiActivityBR.sendAction(context, KuchiActivityBR.Action.ACTION_REFRESH, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");
        if (response.containsValue("508")) {
            KuchiActivityBR.sendAction(context, KuchiActivityBR.Action.ACTION_DISPLAY_ERROR_KUCHI_OFF, "");
            delete();
        } else
            super.handleFailure();
    }
}
