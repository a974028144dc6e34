/*
 * Wraps the GCM registrar so the app can take push messages. initialize runs the registrar's
 * device and manifest checks, which throw when the device or the manifest cannot take push.
 * register asks the registrar for an id for the given senders. start only passes on an id the
 * registrar already holds, through a broadcast action the screens listen for.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;
import com.pelrenia.citykomi.module.komi.controller.KomiBaseActivityBR;

/**
 * Sets up push registration through the GCM registrar. The registration id arrives in
 * GCMIntentService.onRegistered, which hands it to the screens as GCM_IS_REGISTERED.
 */
public class KomiInitializer {

    /** Checks that the device and the manifest can receive push messages. */
    public static void initialize(Activity activity) {
        GCMRegistrar.checkDevice(activity);
        GCMRegistrar.checkManifest(activity);
    }

    /**
     * Hands on the current registration id when the app has not stored it yet, or stored another
     * one, so that the screens store or refresh it. It is posted so that it arrives once the
     * calling screen is resumed and listens.
     */
    public static void start(final Activity activity) {
        final String regId = GCMRegistrar.getRegistrationId(activity);
        // An empty id means the registrar holds none yet. When the id matches the one PrefsHelper
        // stored, nothing is sent, so calling start again with an unchanged id does nothing.
        if (regId.length() > 0 && !regId.equals(PrefsHelper.getRegId(activity))) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    KomiBaseActivityBR.sendAction(activity, KomiBaseActivityBR.Action.GCM_IS_REGISTERED, regId);
                }
            });
        }
    }

    /** Registers the device for push messages from the given senders. */
    public static void register(Activity activity, String[] senderIds) {
        // The id is not returned here; it arrives later through the registrar's callback, as the
        // class comment says.
        GCMRegistrar.register(activity, senderIds);
    }
}
