/*
 * Routes in-app broadcast actions to the activity that registered this receiver. onReceive reads
 * an Action ordinal and a String payload from the intent. It then shows the matching
 * CguDialogFragment, drives progress and sync display, stores a changed push registration id, or
 * runs the search flow. sendAction is the matching sender: it packs the action as its ordinal
 * under "bundle_actions" and the payload under "bundle_payload", so both ends must agree on the
 * Action order. The search actions chain with KomiSearchActivity: ACTION_KOMI_SEARCH starts the
 * network search, and ACTION_KOMI_SEARCH_DONE or ACTION_KOMI_SEARCH_FAILED open a new
 * KomiSearchActivity and close the one that showed progress.
 */
package com.pelrenia.citykomi.module.komi.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;

import unnamed.CguDialogFragment;
import unnamed.PrefsHelper;

public class KomiBaseActivityBR extends BroadcastReceiver {

    /** Logging Tag name is class name */
    private final String logTag = getClass().getSimpleName();

    private ApplicationController appController;
    /**
     * Activity whose progress, sync and finish methods the actions call; its fragment manager
     * hosts every dialog shown here.
     */
    private KomiBaseActivity activity;
    private Context appContext;
    /**
     * Last dialog shown by a guarded case. A guarded case shows a new dialog only if this one is
     * null or no longer added, so guarded dialogs never stack. Dialogs from unguarded cases are
     * not stored here, so a guarded case still shows its dialog while one of those is on screen.
     */
    private CguDialogFragment dialog;


    public KomiBaseActivityBR(ApplicationController applicationController,KomiBaseActivity komiBaseActivity)
    {
        appController = applicationController;
        activity = komiBaseActivity;
        // ApplicationController is itself a Context. It, not the activity, is used for preferences
        // and for forwarding to ApplicationControllerBR.
        appContext = appController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The int is the ordinal written by sendAction; for example ACTION_DISPLAY_TIMEOUT travels
        // as 23 and ACTION_KOMI_SEARCH_DONE as 30. A value outside 0 to 30, or an intent with no
        // extras, makes this line throw, while a missing key reads as 0, which is
        // GCM_IS_REGISTERED.
        Action action = Action.values()[intent.getExtras().getInt("bundle_actions")];
        // What the payload means depends on the action: the new registration id, the search query,
        // or the id of the stored search result. It is null if the sender put none.
        String payload = intent.getExtras().getString("bundle_payload");

        switch (action) {
            // Both no-connection cases end any progress display before showing their dialog; they
            // differ only in dialog type and tag.
            case ACTION_NO_INTERNET_CONNEXION_FIRST:
                activity.hideProgress();
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_INTERNET_FIRST);
                    dialog.show(activity.getFragmentManager(), "NO_INTERNET_FIRST");
                }
                break;
            case ACTION_NO_INTERNET_CONNEXION:
                activity.hideProgress();
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_INTERNET);
                    dialog.show(activity.getFragmentManager(), "NO_INTERNET");
                }
                break;
            case ACTION_GENERIC_ERROR:
                // Shown without the shared guard, so every generic error opens its own dialog and
                // leaves the dialog field unchanged.
                CguDialogFragment.newInstance(CguDialogFragment.CguType.GENERIC_ERROR).show(activity.getFragmentManager(), "GENERIC_ERROR");
                break;
            case GCM_IS_REGISTERED:
                Log.i(logTag, "onBroadcastReceiver : GCM_IS_REGISTERED");
                activity.hideProgress();

                /* Vérification si une nouvelle inscription ou si une mise à jour degcm.gcm ...
                * a eu lieu à la suite d'un même kumi */
                String oldRegistrationId = PrefsHelper.getRegId(appContext);

                // "reg_id_none" marks that no id is stored yet, so the first id is only saved. A
                // different id is saved and then reported through the network manager, and an
                // identical id changes nothing. For example, stored "A" with payload "B" stores
                // "B" and calls updateRegistrationId.
                if (oldRegistrationId.equals("reg_id_none")) {
                    PrefsHelper.setRegId(appContext, payload);
                } else if (!oldRegistrationId.equals("reg_id_none") && !oldRegistrationId.equals(payload)) {
                    /* Enregistrement de la clé */
                    PrefsHelper.setRegId(appContext, payload);
                    /* Mise à jour de la clé*/
                    appController.getNetworkManager().updateRegistrationId();
                }
                break;

            case ACTION_REGISTER_OK:
                activity.onRegisterOk();
                break;

            case ACTION_KOMI_UPDATED:
                // Forwards the payload unchanged to ApplicationControllerBR as
                // ACTION_GET_KOMI_SYNC, then tells the user that the komi was updated.
                ApplicationControllerBR.sendAction(appContext, ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, payload);
                activity.showKomiUpdatedMessage();
                break;

            case ACTION_SHOW_LOAD:
                Log.i(logTag, "onBroadcastReceiver : ACTION_SHOW_LOAD");
                // Paired with ACTION_REFRESH_VIEWS, which ends the sync that this starts.
                activity.beginSync()
                ;
                break;

            case ACTION_REFRESH_VIEWS:
                Log.i(logTag, "onBroadcastReceiver : ACTION_REFRESH_VIEWS");
                // Views are refreshed before endSync, so the sync state ends only once the new
                // data is displayed.
                activity.onSyncStateChanged();
                activity.endSync();
                break;

            case ACTION_DISPLAY_ERROR_KOMI_ALREADY_SUBSCRIBE_ON_KUCHI:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI);
                    dialog.show(activity.getFragmentManager(), "KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI");
                }
                break;
            case ACTION_DISPLAY_ERROR_KUCHI_UNKNOWN:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_UNKNOWN);
                    dialog.show(activity.getFragmentManager(), "KUCHI_UNKNOWN");
                }
                break;
            case ACTION_DISPLAY_ERROR_KOMI_UNKNOWN:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_UNKNOWN);
                    dialog.show(activity.getFragmentManager(), "KOMI_UNKNOWN");
                    // Progress is hidden only when this dialog is actually shown; if another
                    // guarded dialog is already added, the progress stays.
                    activity.hideProgressIfNeeded();
                }

                break;
            case ACTION_DISPLAY_ERROR_KOMI_UNKNOWN_FROM_RECOVER:
                // This recover variant skips the guard, so it always shows the dialog and always
                // hides progress.
                CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_UNKNOWN).show(activity.getFragmentManager(), "KOMI_UNKNOWN");
                activity.hideProgressIfNeeded();
                break;
            case ACTION_DISPLAY_ERROR_KOMI_ALREADY_UNSUBSCRIBE_ON_KUCHI:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_ALREADY_UNSUBSCRIBE_ON_KUCHI);
                    dialog.show(activity.getFragmentManager(), "KOMI_IS_ALREADY_UNSUBSCRIBE_ON_KUCHI");
                }
                break;
            case ACTION_DISPLAY_ERROR_KOMI_ALREADY_UNSUBSCRIBE_ON_KUCHIGROUP:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_ALREADY_UNSUBSCRIBE_ON_KUCHIGROUP);
                    dialog.show(activity.getFragmentManager(), "KOMI_IS_ALREADY_UNSUBSCRIBE_ON_KUCHIGROUP");

                }

                break;
            case ACTION_DISPLAY_ERROR_KOMI_OFF:

                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_OFF);
                    dialog.show(activity.getFragmentManager(), "KOMI_IS_OFF");
                }
                break;
            case ACTION_DISPLAY_ERROR_KUCHI_OFF:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_IS_OFF);
                    dialog.show(activity.getFragmentManager(), "KUCHI_IS_OFF");
                }
                break;
            case ACTION_DISPLAY_ERROR_KUCHI_OR_KOMI_OFF:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_OR_KOMI_IS_OFF);
                    dialog.show(activity.getFragmentManager(), "KUCHI_OR_KOMI_IS_OFF");
                }
                break;
            case ACTION_DISPLAY_ERROR_KUCHI_GROUP_OFF:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_GROUP_IS_OFF);
                    dialog.show(activity.getFragmentManager(), "KUCHI_GROUP_IS_OFF");
                }
                break;
            case ACTION_DISPLAY_ERROR_KUCHI_GROUP_ID_UNKNOWN:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_GROUP_UNKNOWN);
                    dialog.show(activity.getFragmentManager(), "KUCHI_GROUP_UNKNOWN");
                }
                break;
            case ACTION_DISPLAY_ERROR_KOMI_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP);
                    dialog.show(activity.getFragmentManager(), "KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP");
                }
                break;
            case ACTION_DISPLAY_ERROR_KOMI_ALREADY_ACTIVATED:
                // Unguarded, like the two cases below: each broadcast opens its own dialog.
                CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_IS_ALREADY_ACTIVATED).show(activity.getFragmentManager(), "KOMI_IS_ALREADY_ACTIVATED");
                break;
            case ACTION_DISPLAY_ERROR_KOMI_ALREADY_THX_FOR_KUCHI:
                CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_ALREADY_THX_FOR_KUCHIKOMI).show(activity.getFragmentManager(), "KOMI_IS_ALREADY_THX_FOR_KUCHI");
                break;
            case ACTION_DISPLAY_SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS:
                CguDialogFragment.newInstance(CguDialogFragment.CguType.SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS).show(activity.getFragmentManager(), "SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS");
                break;
            case ACTION_DISPLAY_INFO_WAITING_INTERNET_CONNEXION:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_WAITING_INTERNET_CONNEXION);
                    dialog.show(activity.getFragmentManager(), "KOMI_IS_WAITING_INTERNET_CONNEXION");
                }
                break;
            case ACTION_DISPLAY_TIMEOUT:
                if (dialog == null || !dialog.isAdded()) {
                    dialog = CguDialogFragment.newInstance(CguDialogFragment.CguType.TIMEOUT);
                    dialog.show(activity.getFragmentManager(), "TIMEOUT");
                }
                break;
            case ACTION_KOMI_SEARCH:

                // Starts the search for the query in the payload, as sent by
                // KomiSearchActivity.startSearch. It uses the komi id stored in preferences, read
                // through the receiving context.
                appController.getNetworkManager().searchKuchis(
                        PrefsHelper.getKomiId(context),payload);
                break;
            case ACTION_KOMI_SEARCH_DONE:
                // The payload is the id of the stored result data. The new KomiSearchActivity
                // reads it as "idDataBuffer" and parses it with Long.valueOf, so it must be a
                // decimal number.
                Intent searchResultIntent = new Intent(activity,
                        KomiSearchActivity.class);
                searchResultIntent.putExtra("idDataBuffer", payload);
                activity.startActivity(searchResultIntent);
                // Runs after startActivity, so the result screen has already been requested when
                // the progress screen closes.
                finishSearchProgress();
                break;
            case ACTION_KOMI_SEARCH_FAILED:
                Intent searchintent = new Intent(activity, KomiSearchActivity.class);
                // Without idDataBuffer, the new screen's handleIntent sends
                // ACTION_DISPLAY_TIMEOUT, and loadSearchResult then finishes it.
                searchintent.putExtra("failed", 1);
                activity.startActivity(searchintent);
                finishSearchProgress();
                break;
            // ACTION_GCM_ERROR, ACTION_DIALOG_ERROR_KOMI_REGISTER and
            // ACTION_DISPLAY_UNSUBSCRIBE_ON_KUCHI_GROUP_SUCCESS have no case and are ignored here.
            default:
                break;
        }
    }

    /** The search screen that showed the progress gives way to the results, so their end leads back to where the search began. */
    private void finishSearchProgress() {
        // Only a KomiSearchActivity is closed; any other receiving activity stays open with its
        // progress unchanged.
        if (activity instanceof KomiSearchActivity) {
            activity.hideProgress();
            activity.finish();
        }
    }

    /**
     * Notify Application Activity with an Action and a String payload
     */
    public static void sendAction(Context context, Action action, String payload) {
        // Receivers get this only if they are registered with LocalBroadcastManager for this exact
        // action string, and the broadcast stays inside the app process.
        Intent intent = new Intent("com.pelrenia.kuchikomi.module.komi.controller.KOMI_ACTIVITY_BROADCAST_RECEIVER");
        // Sent as an ordinal, so the receiving case is chosen purely by the constant's position in
        // Action.
        intent.putExtra("bundle_actions", action.ordinal());
        intent.putExtra("bundle_payload", payload);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
    /**
     * onReceive maps the received int back through values(), so inserting or reordering constants
     * changes which case every sent number selects.
     */
    public static enum Action {
        GCM_IS_REGISTERED,
        ACTION_GCM_ERROR,
        ACTION_GENERIC_ERROR,
        ACTION_REFRESH_VIEWS,
        ACTION_SHOW_LOAD,
        ACTION_KOMI_SEARCH_FAILED,
        ACTION_DIALOG_ERROR_KOMI_REGISTER,
        ACTION_DISPLAY_ERROR_KOMI_ALREADY_SUBSCRIBE_ON_KUCHI,
        ACTION_DISPLAY_ERROR_KOMI_UNKNOWN,
        ACTION_DISPLAY_ERROR_KOMI_UNKNOWN_FROM_RECOVER,
        ACTION_DISPLAY_ERROR_KOMI_ALREADY_UNSUBSCRIBE_ON_KUCHI,
        ACTION_DISPLAY_ERROR_KOMI_ALREADY_UNSUBSCRIBE_ON_KUCHIGROUP,
        ACTION_DISPLAY_ERROR_KOMI_OFF,
        ACTION_DISPLAY_ERROR_KUCHI_OFF,
        ACTION_DISPLAY_ERROR_KUCHI_OR_KOMI_OFF,
        ACTION_DISPLAY_ERROR_KUCHI_GROUP_OFF,
        ACTION_DISPLAY_ERROR_KUCHI_GROUP_ID_UNKNOWN,
        ACTION_DISPLAY_ERROR_KOMI_ALREADY_SUBSCRIBE_ON_KUCHI_GROUP,
        ACTION_DISPLAY_ERROR_KOMI_ALREADY_ACTIVATED,
        ACTION_DISPLAY_ERROR_KOMI_ALREADY_THX_FOR_KUCHI,
        ACTION_DISPLAY_UNSUBSCRIBE_ON_KUCHI_GROUP_SUCCESS,
        ACTION_DISPLAY_SUBSCRIBE_ON_KUCHI_GROUP_SUCCESS,
        ACTION_DISPLAY_ERROR_KUCHI_UNKNOWN,
        ACTION_DISPLAY_TIMEOUT,
        ACTION_REGISTER_OK,
        ACTION_KOMI_UPDATED,
        ACTION_DISPLAY_INFO_WAITING_INTERNET_CONNEXION,
        ACTION_NO_INTERNET_CONNEXION,
        ACTION_NO_INTERNET_CONNEXION_FIRST,
        ACTION_KOMI_SEARCH,
        ACTION_KOMI_SEARCH_DONE;
    }

}
