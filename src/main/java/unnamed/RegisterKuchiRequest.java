/*
 * Registers a kuchi id and password with the server for the stored komi id. On success it keeps
 * the kuchi id, plus the password returned by the server in encrypted form, in preferences, where
 * the other kuchi requests read and decrypt them. It then signals the password screen. A "503"
 * reply signals a password error instead.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.pelrenia.citykomi.module.kuchi.password.controller.KuchiPasswordActivityBR;

import java.util.HashMap;

public class RegisterKuchiRequest extends BaseRequest {

    public RegisterKuchiRequest(Context context, String kuchiId, String kuchiPassword) {
        super(context, RequestType.REGISTER_KUCHI);

        String komiId = PrefsHelper.getKomiId(this.context);

        params.put("KK_id", komiId);
        params.put("kuchiId", kuchiId);
        params.put("password", kuchiPassword);
    }

    public RegisterKuchiRequest(Context context, long id, HashMap<String, String> attrs) {
        super(context, id, RequestType.REGISTER_KUCHI, attrs);
    }

    @Override
    public HashMap<String, String> performRestActions() {
        Log.d(logTag, "performRestActions");
        response = restClient.registerKuchi(params);
        return response;
    }

    @Override
    public void onSuccess() {
        Log.i(logTag, "onSuccess");
        // The id saved is the one this request sent, taken from params, not the reply's kuchiId,
        // which is only logged.
        PrefsHelper.setKuchiId(context, params.get("kuchiId"));

        // Save the password
        CbcAesCipher cbcAesCipher = new CbcAesCipher(AppConfig.getSecondKey(), AppConfig.getThirdKey());

        // The password comes from the reply, not from params, and is encrypted with the
        // second/third key pair so that the decrypt in the other kuchi requests reverses it.
        String password = response.get("password");
        String passwordCrypt = cbcAesCipher.encrypt(password);

        PrefsHelper.setKuchiPassword(context, passwordCrypt);

        Log.d(logTag, "onSuccess Register - store id : " + response.get("kuchiId"));

        KuchiPasswordActivityBR.sendAction(context, KuchiPasswordActivityBR.Action.SUCCESS_AUTHENTICATE, "");

        delete();
    }

    @Override
    public void handleFailure() {
        Log.w(logTag, "onFailed");
        if (response.containsValue("503")) {
            KuchiPasswordActivityBR.sendAction(context, KuchiPasswordActivityBR.Action.ERROR_PASSWORD, "");
            delete();
        } else
            super.handleFailure();
    }

}
