package com.pelrenia.citykomi.appcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import unnamed.WakeLockManager;

/**
 * @brief This class represents the broadcast receiver that will manage all actions performed on
 *        the application. This class can catch actions from over all the application code, and
 *        broadcast the action choice to anyone who listen for this broadcast (GCM broadcast).
 * @class ApplicationControllerBR
 *
 */
public class ApplicationControllerBR extends BroadcastReceiver {

    private final String logTag = getClass().getSimpleName();
    /**
     * Stays null when built through the no-arg constructor. Every handled action dereferences it,
     * so only the instance registered in ApplicationController can process actions.
     */
    private ApplicationController application;

    /**
     * By default, an empty constructor is always needed by the broadcast receiver.
     */
    public ApplicationControllerBR() {

    }

    /**
     * Constructor to pass the application Class to the broadcat receiver for use.
     * @param application the application instance
     */
    public ApplicationControllerBR(ApplicationController application) {
        this.application = application;
    }

    /* ********************************************************** */
    /* ********************* BroadCast Receiver****************** */
    /* ********************************************************** */

    /**
     * @brief This callback triggers the actions ordered by notifications sent by the Google Cloud
     *        Message (GCM) service
     * @callback onReceive
     * @param context The Context on which its running on the device
     * @param intent The Intent which contain the structure of the action to execute
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getExtras() != null) {
            final Bundle bundle = intent.getExtras();
            final BroadcastAction[] actionValues = BroadcastAction.values();
            // The action travels as its enum ordinal. The default is -1 when the extra is missing.
            final int actionIndex = bundle.getInt("bundle_actions", -1);
            // A missing or out-of-range index is ignored rather than mapped to an action.
            if (actionIndex < 0 || actionIndex >= actionValues.length) {
                return;
            }
            // The ordinal maps back to a constant only because sender and receiver use the same
            // enum order.
            final BroadcastAction action = actionValues[actionIndex];
            final String data = bundle.getString("bundle_payload");

            switch (action) {
                case ACTION_NOTIFICATIONS_INFOS:
                    Log.i(logTag, "onBroadcastReceiver : ACTION_NOTIFICATIONS_INFOS");
                    WakeLockManager.acquireWakeLock(application.getApplicationContext());
                    application.getNotificationManager().add(data);
                    WakeLockManager.releaseWakeLock();
                    break;

                case ACTION_NOTIFICATIONS_TO_SYNC:
                    Log.i(logTag, "onBroadcastReceiver : ACTION_NOTIFICATIONS_TO_SYNC");
                    // A "to sync" notification starts the throttled sync and also records the
                    // notification. A ghost notification only syncs.
                    application.getSyncManager().start();
                    application.getNotificationManager().add(data);
                    break;

                case ACTION_NOTIFICATIONS_GHOST:
                    Log.i(logTag, "onBroadcastReceiver : ACTION_NOTIFICATIONS_GHOST");
                    application.getSyncManager().start();
                    break;

                case ACTION_GET_KOMI_SYNC:
                    Log.i(logTag, "onBroadcastReceiver : ACTION_STORE_SYNC_KOMI");
                    // This calls sync directly, bypassing the throttling of the sync manager.
                    application.getNetworkManager().sync();
                    break;
            }
        }
    }

    /* ********************************************************** */
    /* ****************** START BroadCast Mechanism ************* */
    /* ********************************************************** */

    /**
     * @brief This enum lists the actions that can be sent to this broadcast receiver.
     */
    public enum BroadcastAction {
        /* ************ NOTIFICATIONS ****************/
        ACTION_NOTIFICATIONS_INFOS, ACTION_NOTIFICATIONS_TO_SYNC, ACTION_NOTIFICATIONS_GHOST,
        /**
         * Each constant's position is its wire value. Inserting or reordering constants changes
         * which action an index means for both sendAction and onReceive.
         */
        ACTION_GET_KOMI_SYNC, ACTION_KUCHI_PARSING
    }

    /**
     * @brief This method will broadcast an intent action to the ApplicationControllerBR. It is
     *        static to let other classes send the intent without having an instance of the
     *        ApplicationControllerBR class.
     * @param cx - Context
     * @param action - Enum with for all possible action to execute
     * @param payload - Data sent along with the action
     */
    public static void sendAction(Context cx, BroadcastAction action, String payload) {

        // Prepare the intent to broadcast
        final Intent intent = new Intent("com.pelrenia.kuchikomi.APP_CONTROLLER_BROADCAST_RECEIVER");
        // The ordinal is sent, not the name. onReceive rejects any index beyond the last constant.
        intent.putExtra("bundle_actions", action.ordinal());
        // The payload may be null, and the receiver then reads null for it.
        intent.putExtra("bundle_payload", payload);

        // Broadcast the intent to the Broadcast Receiver
        LocalBroadcastManager.getInstance(cx).sendBroadcast(intent);
    }

    /* ********************************************************** */
    /* ****************** STOP BroadCast Mechanism ************** */
    /* ********************************************************** */
}
