package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar (gcm.jar, not served by any registry). There
 * is no Google service here, so register makes a local registration id (kept until the app
 * unregisters) and delivers it, as GCM would, to the app's GCMIntentService through
 * GCMBroadcastReceiver as a registration intent: the app's onRegistered path runs for real.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String KEY_REGISTRATION_ID = "regId";

    private GCMRegistrar() {
    }

    /** The stand-in needs no Google service on the device, so every device qualifies. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException when the manifest does not declare the app's GCMIntentService. */
    public static void checkManifest(Context context) {
        ComponentName service = new ComponentName(context, context.getPackageName() + ".GCMIntentService");
        try {
            context.getPackageManager().getServiceInfo(service, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Service not declared in the manifest: " + service.getClassName());
        }
    }

    /** Returns the current registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * senderIds is ignored and the id is delivered before register returns; the library sends a
     * request to Google's service, and the answer arrives later.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = getRegistrationId(context);
        if (registrationId.length() == 0) {
            registrationId = UUID.randomUUID().toString();
        }
        Intent result = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        result.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, registrationId);
        new GCMBroadcastReceiver().onReceive(context, result);
    }

    static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
