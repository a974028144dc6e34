/*
 * Handles Firebase Cloud Messaging traffic for the app: incoming data messages and refreshed
 * registration tokens. onMessageReceived reads six data fields and builds a PushMessage from them.
 * Type 2 may post a notification, checking numeric ids against the list shared through the
 * NotificationHelper singleton, and then pings ServerApi; type 3 only pings ServerApi. onNewToken
 * stores a changed token in PreferencesManager, then either registers again through AppRegistrar
 * or sends the token to ServerApi, depending on the stored activation flag.
 */
package com.pelrenia.citykomi.common.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrenia.citykomi.R;

import java.util.regex.Pattern;

import api.ServerApi;
import messaging.AppRegistrar;
import messaging.NotificationHelper;
import push.PushMessage;
import utils.PreferencesManager;

public class CitykomiFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String sIdString = remoteMessage.getData().get("id");
        String senderIdString = remoteMessage.getData().get("senderId");
        String senderName = remoteMessage.getData().get("sender");
        String kuchiName = remoteMessage.getData().get("group");
        String titleString = remoteMessage.getData().get("title");
        String typeString = remoteMessage.getData().get("type");

        // All six fields must be present, or the message is dropped without any effect; a
        // non-numeric type, senderId or non-UUID id throws NumberFormatException out of this
        // method.
        if (sIdString != null
                && senderIdString != null
                && senderName != null
                && kuchiName != null
                && titleString != null
                && typeString != null) {
            int type = Integer.parseInt(typeString);
            String key = null;
            long sId = 0;
            // Only lowercase hex in 8-4-4-4-12 form matches, so
            // "123e4567-e89b-12d3-a456-426614174000" becomes the key with sId 0, while "42" gives
            // sId 42 and an empty key; an uppercase UUID falls to parseLong and throws.
            if (Pattern.matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}", sIdString)) {
                // UUID identifiers are kept as key, the numeric id stays 0
                key = sIdString;
                sId = 0L;
            } else {
                sId = Long.parseLong(sIdString);
                key = "";
            }
            long senderId = Long.parseLong(senderIdString);
            PushMessage pushMessage = new PushMessage(key, sId, titleString, senderId, senderName, kuchiName);
            switch (type) {
                case 2: {
                    // Show the flag as a notification
                    NotificationHelper helper = NotificationHelper.getInstance();
                    Context applicationContext = getApplicationContext();
                    if (helper.notificationManager != null) {
                        boolean isNew;
                        // Duplicate detection applies only to numeric ids: a linear scan over
                        // helper.messages that stops at the first equal sId; UUID-keyed messages
                        // are always treated as new.
                        if (pushMessage.key.isEmpty()) {
                            // Numeric ids: skip messages that were already notified
                            boolean found = false;
                            for (int i = 0; !found && i < helper.messages.size(); i++) {
                                found = helper.messages.get(i).sId == pushMessage.sId;
                            }
                            isNew = !found;
                        } else {
                            isNew = true;
                        }
                        if (isNew) {
                            // The message is recorded before notifying, so a later copy with the
                            // same numeric sId is skipped.
                            helper.messages.add(pushMessage);
                            // The wake lock carries a 15 s timeout, so it still lapses if building
                            // or posting the notification throws before release.
                            PowerManager.WakeLock wakeLock = ((PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE))
                                    .newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG:");
                            wakeLock.acquire(15000L);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(applicationContext, helper.channelId);
                            builder.setContentTitle(pushMessage.title);
                            builder.setContentText(pushMessage.senderId + " - " + pushMessage.senderName);
                            builder.setAutoCancel(true);
                            builder.setVibrate(NotificationHelper.vibratePattern);
                            builder.setSmallIcon(R.drawable.notification_icon);
                            builder.setColor(ContextCompat.getColor(applicationContext, R.color.color2));
                            builder.setPriority(NotificationCompat.PRIORITY_MAX);
                            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                            // The notification id is sId narrowed to int: every UUID-keyed message
                            // has id 0 and replaces the previous one, and sId 4294967297 becomes
                            // id 1.
                            helper.notificationManager.notify((int) pushMessage.sId, builder.build());
                            wakeLock.release();
                        }
                    }
                    // Runs even when notificationManager is null or the message was a duplicate.
                    ServerApi.getInstance().notifyServer(getApplicationContext(), PreferencesManager.instance.getAppId(), true, false, 0);
                    break;
                }
                // Type 3 only pings the server; any type other than 2 and 3 is ignored.
                case 3:
                    ServerApi.getInstance().notifyServer(getApplicationContext(), PreferencesManager.instance.getAppId(), true, false, 0);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNewToken(@NonNull String regId) {
        Context context = getApplicationContext();

        // We have got new Registration ID
        if (!regId.equals(PreferencesManager.instance.getRegId())) {
            // Updates the stored registration ID
            PreferencesManager appPrefs = PreferencesManager.instance;
            appPrefs.editor.putString("KEY_REG_ID", regId);
            appPrefs.editor.apply();

            SharedPreferences prefs = PreferencesManager.instance.preferences;
            // The flag defaults to false when it was never stored, so an app that was never
            // activated registers again.
            boolean activated = prefs.getBoolean("KEY_APP_ACTIVATED", false);
            if (!activated) {
                // If user was not activated, register again
                AppRegistrar.getInstance().register(context);
            } else {
                // User activated: send the new registration ID to the server
                ServerApi.getInstance().updateRegistration(context, PreferencesManager.instance.getAppId(), "3.8.4", PreferencesManager.instance.getRegId());
            }
        }
    }
}
