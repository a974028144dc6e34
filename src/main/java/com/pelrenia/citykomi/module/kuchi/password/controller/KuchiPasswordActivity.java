/*
 * Lets an admin type the password for the card whose id comes in the launching intent and passes
 * it to the storage's registerKuchi. The result comes back as a local broadcast that
 * KuchiPasswordActivityBR turns into onAuthenticated or onPasswordError. The receiver is
 * registered only between onResume and onPause, so results reach this screen only while it is
 * resumed. Success opens KuchiActivity and closes this screen. A wrong password shows a toast and
 * calls dispatchAll on the Refreshable fragments gathered through addFragment.
 */
package com.pelrenia.citykomi.module.kuchi.password.controller;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.kuchi.controller.KuchiActivity;

import unnamed.CallbackList;
import unnamed.FragmentListManagerException;
import unnamed.KuchiPasswordFragment;
import unnamed.PrefsHelper;
import unnamed.Refreshable;

/**
 * Admin login: hosts KuchiPasswordFragment, sends the password typed for the scanned admin card
 * ("KEY_KUCHI_ID") and opens the admin space once the server accepts it.
 */
public class KuchiPasswordActivity extends FragmentActivity implements
		KuchiPasswordFragment.KuchiPasswordListener, KuchiPasswordFragment.KuchiPasswordDelegate {

	private ApplicationController appController;
	private CallbackList fragments;
	private KuchiPasswordActivityBR receiver;
	private String kuchiId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new CallbackList();
		appController = (ApplicationController) getApplication();
		// Read once and passed as-is to registerKuchi; it stays null if the extra is missing.
		kuchiId = getIntent().getStringExtra("KEY_KUCHI_ID");
		receiver = new KuchiPasswordActivityBR(this);

		// After recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new KuchiPasswordFragment())
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(KuchiPasswordActivityBR.BROADCAST_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	public void onRetainChanged(boolean val) {
		// Stored in preferences, and shouldRetainPassword reads it back.
		PrefsHelper.setKuchiPasswordRetains(this, val);
	}

	@Override
	public void onConnect(String typedPassword) {
		appController.getStorage().registerKuchi(kuchiId, typedPassword);
	}

	@Override
	public boolean shouldRetainPassword() {
		return PrefsHelper.isKuchiPasswordRetains(this);
	}

	public void onAuthenticated() {
		startActivity(new Intent(this, KuchiActivity.class));
		// Finishing keeps Back from returning to the password screen after login.
		finish();
	}

	public void onPasswordError() {
		Toast.makeText(this, R.string.kuchi_password_error, Toast.LENGTH_LONG).show();
		// Lets the registered fragments react to the failed attempt.
		fragments.dispatchAll();
	}

	@Override
	public void addFragment(Fragment fragment) throws FragmentListManagerException {
		try {
			// A fragment that isn't Refreshable fails the cast, and that failure is rethrown as
			// FragmentListManagerException("EXCEPTION_ADD").
			this.fragments.addCallback((Refreshable) fragment);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_ADD");
		}
	}

	@Override
	public void removeFragment(Fragment fragment) throws FragmentListManagerException {
		// Removal takes the Fragment as is, without the cast addFragment needs.
		this.fragments.remove(fragment);
	}
}
