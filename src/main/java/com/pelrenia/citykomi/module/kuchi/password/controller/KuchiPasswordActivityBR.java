/*
 * Carries the admin login result from sendAction to KuchiPasswordActivity through
 * LocalBroadcastManager, inside this process only. sendAction writes the action's ordinal and a
 * payload. onReceive maps the ordinal back to an Action and calls the matching activity method.
 * Anything unreadable is dropped without a call.
 */
package com.pelrenia.citykomi.module.kuchi.password.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Turns the admin authentication result into calls on the password screen. The action travels as
 * the ordinal of Action in "bundle_actions".
 */
public class KuchiPasswordActivityBR extends BroadcastReceiver {

	/**
	 * The activity registers with this exact string and sendAction sends with it, so both sides
	 * must keep using this constant.
	 */
	public static final String BROADCAST_ACTION =
			"com.pelrenia.kuchikomi.module.kuchi.password.controller.KUCHI_PASSWORD_ACTIVITY_BROADCAST_RECEIVER";

	/**
	 * Only the ordinal is sent, so a new constant needs its own case in onReceive or it is
	 * ignored.
	 */
	public static enum Action {
		SUCCESS_AUTHENTICATE,
		ERROR_PASSWORD;
	}

	private final String tag = this.getClass().getSimpleName();
	private final KuchiPasswordActivity activity;

	public KuchiPasswordActivityBR(KuchiPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		KuchiPasswordActivityBR.Action[] actions = KuchiPasswordActivityBR.Action.values();
		// A missing key gives -1, and the bounds check drops it. An index of 2 or more also
		// matches no Action and is dropped.
		int actionIndex = extras.getInt("bundle_actions", -1);
		if (actionIndex < 0 || actionIndex >= actions.length) {
			return;
		}
		switch (actions[actionIndex]) {
		case SUCCESS_AUTHENTICATE:
			Log.i(tag, "onBroadcastReceiver : SUCCESS_AUTHENTICATE");
			this.activity.onAuthenticated();
			break;
		case ERROR_PASSWORD:
			Log.i(tag, "onBroadcastReceiver : ERROR_PASSWORD");
			this.activity.onPasswordError();
			break;
		}
	}

	public static void sendAction(final Context context, Action action,
			final String payload) {
		Intent actionIntent = new Intent(BROADCAST_ACTION);
		actionIntent.putExtra("bundle_actions", action.ordinal());
		actionIntent.putExtra("bundle_payload", payload);
		LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);
	}
}
