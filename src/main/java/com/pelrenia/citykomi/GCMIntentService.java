/*
 * Handles push-messaging callbacks and turns each one into a local broadcast. A new registration
 * ID goes to KomiBaseActivityBR. Incoming messages are acted on only while the app is activated:
 * their "type" extra picks either an ApplicationControllerBR action that carries the "message"
 * text, or a KuchiActivityBR sync request. Errors are sent on to KomiBaseActivityBR as formatted
 * strings.
 */
package com.pelrenia.citykomi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivityBR;

import unnamed.PrefsHelper;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * These are final fields set from literals, so they count as constant expressions and can be
     * used as the case labels in onMessage.
     */
    private final int typeInfos = 1;
    private final int typeToSync = 2;
    private final int typeGhost = 3;
    private final int typeKuchiSync = 4;

    public GCMIntentService() {
        super("355029927050");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Trigger a general mechanism to notify the activity of the registration ID
        KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.GCM_IS_REGISTERED,
                registrationId);
        Log.i("GCMIntentService", "onRegistered : " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.w("GCMIntentService", "onUnregistered : " + registrationId + " length : " + registrationId.length());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // While the app is not activated, every message is dropped, including sync requests.
        if (PrefsHelper.isAppActivated(getApplicationContext())) {
            final String data = intent.getExtras().getString("message");
            // The type arrives as a string extra and is parsed to an int. For example, "2" selects
            // the to-sync branch, and a value outside 1 to 4 matches no case, so nothing is sent.
            final int keyType = Integer.valueOf(intent.getExtras().getString("type"));

            Log.i("GCMIntentService", "onMessage");

            // Determine the type of action to trigger
            switch (keyType) {
                case typeInfos:
                    ApplicationControllerBR.sendAction(context,
                            ApplicationControllerBR.BroadcastAction.ACTION_NOTIFICATIONS_INFOS,
                            data);
                    break;
                case typeToSync:
                    ApplicationControllerBR.sendAction(context,
                            ApplicationControllerBR.BroadcastAction.ACTION_NOTIFICATIONS_TO_SYNC,
                            data);
                    break;
                case typeGhost:
                    ApplicationControllerBR.sendAction(context,
                            ApplicationControllerBR.BroadcastAction.ACTION_NOTIFICATIONS_GHOST,
                            data);
                    break;
                // The Kuchi sync request ignores the message payload and sends an empty string,
                // using the application context rather than the callback's context.
                case typeKuchiSync:
                    KuchiActivityBR.sendAction(getApplicationContext(),
                            KuchiActivityBR.Action.ACTION_GET_KUCHI_SYNC, "");
                    break;
            }
        }
    }

    @Override
    public void onError(Context context, String errorId) {
        KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_GCM_ERROR,
                getString(R.string.gcm_error, errorId));
        Log.i("GCMIntentService", "onError : " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        KomiBaseActivityBR.sendAction(context, KomiBaseActivityBR.Action.ACTION_GCM_ERROR,
                getString(R.string.gcm_recoverable_error, errorId));
        Log.i("GCMIntentService", "onRecoverableError : error id " + errorId);
        // The error is reported first; the return value, which decides whether the base class
        // retries, comes from the base class.
        return super.onRecoverableError(context, errorId);
    }
}
