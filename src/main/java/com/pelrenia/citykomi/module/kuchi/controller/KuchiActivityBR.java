/*
 * Passes status messages to the KuchiActivity that owns this receiver. sendAction packs an Action
 * ordinal and an optional payload into a local broadcast, and onReceive maps the ordinal back to
 * the enum. The refresh and sync actions drive the activity's loading state and refetch the
 * Kuchi's items from storage. The display actions show a CguDialogFragment of the matching type.
 * The activity registers this receiver in onResume and unregisters it in onPause.
 */
package com.pelrenia.citykomi.module.kuchi.controller;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.pelrenia.citykomi.appcontroller.ApplicationController;

import unnamed.CguDialogFragment;
import unnamed.PrefsHelper;

public class KuchiActivityBR extends BroadcastReceiver {
	/**
	 * Sent as an ordinal, so adding or reordering constants changes which action a number means;
	 * sender and receiver must use the same order.
	 */
	public static enum Action {
		ACTION_REFRESH,
		ACTION_GET_KUCHI_SYNC, 
		/**
		 * Has no case in onReceive, so this action is received and ignored.
		 */
		ACTION_KUCHI_PARSING,
		ACTION_DISPLAY_ERROR_KUCHI_OFF,
		ACTION_DISPLAY_TIMEOUT,
		ACTION_DISPLAY_ERROR_ACCOUNT_UNKNOWN,
		ACTION_DISPLAY_ERROR_KOMI_UNKNOWN,
		ACTION_DISPLAY_KUCHI_ID_UNKNOWN;
	}
	
	private final String tag = this.getClass().getSimpleName();
	private final ApplicationController appController;
	private final KuchiActivity activity;
	private final Context appContext;

	public KuchiActivityBR(ApplicationController appController, KuchiActivity activity) {
		this.appController = appController;
		this.activity = activity;
		this.appContext = appController.getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		// Intents without extras are dropped.
		if (extras == null) {
			return;
		}
		KuchiActivityBR.Action[] actions = KuchiActivityBR.Action.values();
		int actionIndex = extras.getInt("bundle_actions", -1);
		// A missing index (-1) or one outside the enum, for example 8 with eight constants, is
		// ignored instead of throwing.
		if (actionIndex < 0 || actionIndex >= actions.length) {
			return;
		}
		KuchiActivityBR.Action action = actions[actionIndex];
		// Read, but no case uses the payload.
		String payload = extras.getString("bundle_payload");

		switch (action) {
		case ACTION_REFRESH:
			Log.i(tag, "onBroadcastReceiver : ACTION_REFRESH");
			// Ends the loading started in onCreate or by a sync action, which also refreshes the
			// menu and the fragments.
			this.activity.stopLoading();
			break;
		case ACTION_GET_KUCHI_SYNC:
			Log.i(tag, "onBroadcastReceiver : ACTION_STORE_SYNC_KUCHI");
			// Loading is marked before the fetch, so fragments see isSyncing as true until
			// ACTION_REFRESH arrives.
			this.activity.startLoading();
			this.appController.getStorage().fetchItem(PrefsHelper.getKuchiId(appContext));
			break;           
		case ACTION_DISPLAY_ERROR_KUCHI_OFF:
			DialogFragment dialogKuchiOff = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_IS_OFF);
			// Dialogs go on the activity's platform fragment manager, each under a tag named after
			// its case.
			dialogKuchiOff.show(activity.getFragmentManager(), "KUCHI_IS_OFF");
			break;
		case ACTION_DISPLAY_TIMEOUT:
			DialogFragment dialogTimeout = CguDialogFragment.newInstance(CguDialogFragment.CguType.TIMEOUT);
			dialogTimeout.show(activity.getFragmentManager(), "TIMEOUT");
			break;
		case ACTION_DISPLAY_ERROR_ACCOUNT_UNKNOWN:
			DialogFragment dialogAccountUnknown = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_ACCOUNT_UNKNOWN);
			dialogAccountUnknown.show(activity.getFragmentManager(), "ACCOUNT_UNKNOWN");
			break;
		case ACTION_DISPLAY_KUCHI_ID_UNKNOWN:
			DialogFragment dialogKuchiUnknown = CguDialogFragment.newInstance(CguDialogFragment.CguType.KUCHI_UNKNOWN);
			dialogKuchiUnknown.show(activity.getFragmentManager(), "KUCHI_UNKNOWN");
			break;
		case ACTION_DISPLAY_ERROR_KOMI_UNKNOWN:
			DialogFragment dialogKomiInvalid = CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_INVALID);
			dialogKomiInvalid.show(activity.getFragmentManager(), "KOMI_IS_INVALID");
			break;
		}
	}

	public static void sendAction(final Context context, Action action,
			final String payload) {
		Intent actionIntent = new Intent(
				"com.pelrenia.kuchikomi.module.kuchi.controller.KUCHI_ACTIVITY_BROADCAST_RECEIVER");
		actionIntent
				.putExtra("bundle_actions", action.ordinal());
		actionIntent.putExtra("bundle_payload", payload);
		// A local broadcast: only receivers inside this app hear it, and only this app sends it.
		LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);
	}
}
