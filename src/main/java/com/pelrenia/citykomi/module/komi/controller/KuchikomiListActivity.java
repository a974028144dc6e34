/*
 * Main kuchikomi screen: it shows a first-use fragment or the kuchikomi list fragment in one
 * frame, based on the activation flag in preferences. Before activation it shows progress and
 * registers through KomiInitializer when online; the base-class callbacks onRegisterOk and
 * showKomiUpdatedMessage later switch to the list. Once activated it broadcasts a sync request.
 * Fragments pull state through isLoading, getDataSource and isReloadNeeded, and are pushed updates
 * through fragments.dispatchAll.
 */
package com.pelrenia.citykomi.module.komi.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationControllerBR;

import unnamed.CguDialogFragment;
import unnamed.Refreshable;
import unnamed.ConnectionStatus;
import unnamed.FragmentListManagerException;
import unnamed.KomiInitializer;
import unnamed.KomiManager;
import unnamed.Kuchi;
import unnamed.KuchiCard;
import unnamed.KuchikomiFirstUseFragment;
import unnamed.KuchikomiListFragment;
import unnamed.Kuchikomi;
import unnamed.PrefsHelper;

public class KuchikomiListActivity extends KomiBaseActivity implements KuchiCard.KuchiCardListener,
		KuchikomiFirstUseFragment.KuchikomiFirstUseDelegate, KuchikomiFirstUseFragment.KuchikomiFirstUseListener,
		KuchikomiListFragment.KuchikomiListDelegate, KuchikomiListFragment.KuchikomiListListener {
	private final String tag = this.getClass().getSimpleName();

	private KuchikomiListFragment listFragment;
	private KuchikomiFirstUseFragment firstUseFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/* Set Komi content view */
		setContentView(R.layout.komi_kuchikomi_list_container);
		
		if (!PrefsHelper.isAppActivated(getApplicationContext())) {
			launchFragment(Screen.KUCHIKOMI_FIRST_USE);
			
			// When offline, a non-cancelable dialog is shown and no registration starts;
			// onNewClicked can try again later.
			if (!(new ConnectionStatus(getApplicationContext()).isConnected())){
				CguDialogFragment noInternetFragment = CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_INTERNET_FIRST);
				noInternetFragment.setCancelable(false);
				noInternetFragment.show(getFragmentManager(), "NO_INTERNET_FIRST");
			} else {
				showProgress();
				
				/* Init Komi */
				KomiInitializer.register(this, new String[]{"YOUR_GCM_SENDER_ID"});
			}
			
		} else {
			launchFragment(Screen.KUCHIKOMI_LIST);
			// Asks the application controller by broadcast to sync, with an empty payload.
			ApplicationControllerBR.sendAction(getApplicationContext(), ApplicationControllerBR.BroadcastAction.ACTION_GET_KOMI_SYNC, "");
		}
		
		Intent i = getIntent();
		// The null check comes first because equals is called on the extra; only the exact text
		// "already" shows the dialog.
		if (i.getStringExtra(Intent.EXTRA_TEXT) != null) {
			if (i.getStringExtra(Intent.EXTRA_TEXT).equals("already")) {
				CguDialogFragment.newInstance(CguDialogFragment.CguType.KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI)
						.show(getFragmentManager(), "KOMI_IS_ALREADY_SUBSCRIBE_ON_KUCHI");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSyncStateChanged() {
		fragments.dispatchAll();
	}

	@Override
	public synchronized void onRegisterOk() {
		super.onRegisterOk();

		launchFragment(Screen.KUCHIKOMI_LIST);
	}

	@Override
	public synchronized void showKomiUpdatedMessage() {
		super.showKomiUpdatedMessage();

		// Switches only while the registration progress is up; clearing progressVisible keeps
		// later update messages from replacing the fragment again.
		if (progressVisible) {
			launchFragment(Screen.KUCHIKOMI_LIST);
			hideProgress();
			progressVisible = false;
		}
	}

	/**
	 * Reuses the fragment instances held in the fields and records the shown screen in
	 * currentScreen.
	 */
	private void launchFragment(Screen screen) {
		Bundle b = new Bundle();

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		switch (screen) {
		case KUCHIKOMI_LIST:
			Log.i(tag, "launchFragment - KUCHIKOMI_LIST");

			if (listFragment == null) {
				listFragment = new KuchikomiListFragment();
			}

			// A fragment that already has arguments gets the new values merged into its existing
			// bundle rather than calling setArguments again.
			if (listFragment.getArguments() == null) {
				listFragment.setArguments(b);
			} else {
				listFragment.getArguments().putAll(b);
			}

			transaction.replace(R.id.komi_kuchikomi_list_frame, listFragment);
			transaction.commit();

			break;

		case KUCHIKOMI_FIRST_USE:
			Log.i(tag, "launchFragment - KUCHIKOMI_FIRST_USE");

			/* Instantiate the fragment */
			if (firstUseFragment == null) {
				firstUseFragment = new KuchikomiFirstUseFragment();
			}

			firstUseFragment.setArguments(b);

			transaction.replace(R.id.komi_kuchikomi_list_frame, firstUseFragment);
			transaction.commit();

			break;
		}

		currentScreen = screen;

		// commit is asynchronous, so this dispatch reaches the fragments registered so far, which
		// may not include the one just committed.
		fragments.dispatchAll();
	}

	@Override
	public void addFragment(Fragment f) throws FragmentListManagerException {
		try {
			fragments.addCallback((Refreshable) f);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_ADD");
		}
	}

	@Override
	public void removeFragment(Fragment f) throws FragmentListManagerException {
		try {
			fragments.remove(f);
		} catch (Exception e) {
			throw new FragmentListManagerException("EXCEPTION_REMOVE");
		}
	}

	@Override
	public void onNewClicked() {
		// Acts only before activation; registers with a random hex komi id and the stored
		// registration id.
		if (!PrefsHelper.isAppActivated(getApplicationContext())) {
			if (!(new ConnectionStatus(getApplicationContext()).isConnected())){
				CguDialogFragment noInternetFragment = CguDialogFragment.newInstance(CguDialogFragment.CguType.NO_INTERNET_FIRST);
				noInternetFragment.show(getFragmentManager(), "NO_INTERNET_FIRST");
			} else {
				showProgress();
				appController.getNetworkManager().registerKomi(PrefsHelper.generateRandomHex(),
						PrefsHelper.getRegId(getApplicationContext()));
			}
		}
	}

	@Override
	public boolean isLoading() {
		return isSyncing;
	}

	@Override
	public KomiManager getDataSource() {
		return appController.getNetworkManager();
	}

	@Override
	public void closeScreen() {
		finish();
	}

	@Override
	public boolean isReloadNeeded() {

		// Read-and-clear: returns true once after a setSynced(true), e.g. from
		// KuchiDetailsActivity.setMuted, and false on every later call until the flag is raised
		// again.
		boolean needsRefresh = appController.getNetworkManager().isSynced();

		appController.getNetworkManager().setSynced(false);

		return needsRefresh;
	}

	@Override
	public void onStatsChanged() {
		invalidateOptionsMenu();
	}

	@Override
	public void onDetailsClick(Kuchikomi k, boolean visible) {
		// visible is passed through to the manager unchanged.
		appController.getNetworkManager().dismissKuchikomi(k, visible);
	}

	@Override
	public void onShareClick(Kuchikomi k, Kuchi kuchi) {
		shareKomi(k, kuchi);
	}

	@Override
	public void onThanksClick(Kuchikomi k) {
		appController.getNetworkManager().sendThanks(k);
	}

	@Override
	public void onLogoClick(Kuchi k) {
		// Opens KuchiDetailsActivity in details mode, passing the ordinal that activity decodes
		// with FragmentType.values().
		Intent i = new Intent(this, KuchiDetailsActivity.class);
		i.putExtra("BUNDLE_KEY_KUCHI_ID", k.getId());
		i.putExtra("FRAGMENT_TYPE", KuchiDetailsActivity.FragmentType.KUCHI_DETAILS.ordinal());
		startActivity(i);
	}

	@Override
	public void onPhotoClick(String photoPath) {
		Intent i = new Intent(this, FullScreenActivity.class);
		i.putExtra("target", 0);
		i.putExtra("path_photo", photoPath);
		startActivity(i);
	}
}
