/*
 * Hosts the admin preferences fragment and answers its dialogs. A confirmed card reset wipes the
 * storage and restarts the app on the message list with a cleared task. The terms dialog's
 * closeScreen finishes this screen.
 */
package com.pelrenia.citykomi.module.kuchi.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;

import unnamed.CguDialogFragment;
import unnamed.FragmentListManagerException;
import unnamed.KuchiPreferencesFragment;
import unnamed.ResetCardDialogFragment;

/**
 * Admin preferences screen: hosts KuchiPreferencesFragment (reset card, terms, legal notice).
 */
public class KuchiPreferencesActivity extends FragmentActivity implements
		ResetCardDialogFragment.DialogResetCardListener, CguDialogFragment.DialogListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the framework fragment manager. It runs on every onCreate, so a recreated activity
		// gets a fresh fragment in place of the restored one.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new KuchiPreferencesFragment())
				.commit();
		setTitle(R.string.preference_title);
	}

	/**
	 * The stored card and its local data are dropped; the admin space can't go on without them.
	 */
	@Override
	public void onResetConfirmed() {
		ApplicationController appController = (ApplicationController) getApplication();
		// initStorage runs first when getStorage returns null, so reset always has a storage
		// instance to act on.
		if (appController.getStorage() == null) {
			appController.initStorage();
		}
		appController.getStorage().reset();
		Intent intent = new Intent(this, KuchikomiListActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK requires FLAG_ACTIVITY_NEW_TASK. Together they empty the back
		// stack, so Back can't return to the admin screens.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Fragments aren't tracked here, so both list callbacks do nothing.
	 */
	@Override
	public void addFragment(Fragment fragment) throws FragmentListManagerException {
	}

	@Override
	public void removeFragment(Fragment fragment) throws FragmentListManagerException {
	}

	@Override
	public void closeScreen() {
		finish();
	}
}
