/*
 * Hosts the Komi preferences screen. onCreate places a KomiPreferencesFragment over the whole
 * window and replaces the action bar title with a custom view. The fragment calls back through the
 * listener interfaces. Unsubscribing resets the storage and the network manager, then restarts on
 * KuchikomiListActivity in a fresh task. Admin mode opens the password screen with the current
 * Kuchi id. Fragments that want refresh callbacks register in a CallbackList through addFragment
 * and removeFragment, and the Up button leads to KuchiListActivity.
 */
package com.pelrenia.citykomi.module.komi.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.appcontroller.ApplicationController;
import com.pelrenia.citykomi.module.komi.controller.KuchiListActivity;
import com.pelrenia.citykomi.module.komi.controller.KuchikomiListActivity;
import com.pelrenia.citykomi.module.kuchi.password.controller.KuchiPasswordActivity;

import unnamed.CallbackList;
import unnamed.CguDialogFragment;
import unnamed.FontCache;
import unnamed.KomiPreferencesFragment;
import unnamed.KuchikomiController;
import unnamed.PrefsHelper;
import unnamed.FragmentListManagerException;
import unnamed.Refreshable;
import unnamed.UnsubscribeDialog;

public class KomiPreferencesActivity extends FragmentActivity implements
		UnsubscribeDialog.UnsubscribeListener, KomiPreferencesFragment.KomiPreferencesFragmentListener,
		CguDialogFragment.DialogListener {

	/**
	 * Set in onCreate; onAdminModeClicked relies on it, so it is only usable after onCreate has
	 * run.
	 */
	private ApplicationController appController;
	/**
	 * Created before the fragment transaction is committed, so the list exists by the time a
	 * fragment calls addFragment.
	 */
	private CallbackList fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragments = new CallbackList();

		// Uses the platform fragment manager and replaces android.R.id.content, so this activity
		// sets no layout of its own and the fragment fills the window.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new KomiPreferencesFragment())
				.commit();

		appController = (ApplicationController) getApplication();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.background_top_komi));
		
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		View customView = mInflater.inflate(R.layout.action_bar_title_view, null);
		// The title is set first so that getTitle on the next line returns the preference title
		// string for the custom view.
		setTitle(R.string.preference_title);
		((TextView)customView.findViewById(R.id.title)).setText(getTitle());
		((TextView)customView.findViewById(R.id.title)).setTypeface(FontCache.getTypeface(FontCache.FontType.Comfortaa_Regular));
		// Takes effect because the custom view display was enabled and the default title hidden
		// just above.
		getActionBar().setCustomView(customView);
		
	}

	/**
	 * Implementation of unsubscribe process
	 */
	@Override
	public void onUnsubscribe() {
		// initStorage is called before getStorage is read, in the same order as
		// onAdminModeClicked.
		ApplicationController appController = (ApplicationController) getApplicationContext();
		appController.initStorage();
		KuchikomiController storage = appController.getStorage();
		storage.reset();
		appController.getNetworkManager().reset();
		Intent restartIntent = new Intent(
				KomiPreferencesActivity.this, KuchikomiListActivity.class);
		// CLEAR_TASK only acts together with NEW_TASK; the pair removes every activity of the
		// current task, this one included, so Back cannot return here after the reset.
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(restartIntent);
	}

	/**
	 * Implementation of Admin mode process
	 */
	@Override
	public void onAdminModeClicked() {

		appController.initStorage();

		// current Kuchi Id
		String currentKuchiId = PrefsHelper.getKuchiId(this);

		Intent intent = new Intent(KomiPreferencesActivity.this,
				KuchiPasswordActivity.class);
		// NO_HISTORY keeps the password screen off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("KEY_KUCHI_ID", currentKuchiId);
		startActivity(intent);
	}

	@Override
	public void addFragment(Fragment mFragment) throws FragmentListManagerException {
		try{
			// A fragment that is not Refreshable fails the cast, and the ClassCastException is
			// rethrown as FragmentListManagerException. The original cause is not kept.
			this.fragments.addCallback((Refreshable)mFragment);
        } catch (Exception e) {
           throw new FragmentListManagerException("EXCEPTION_ADD");
        }
	}

	@Override
	public void removeFragment(Fragment mFragment)
			throws FragmentListManagerException {
		try{
			// Unlike addFragment there is no cast here, so any Fragment is handed to CallbackList
			// as it is; any exception it raises becomes FragmentListManagerException.
			this.fragments.remove(mFragment);
        } catch (Exception e) {
           throw new FragmentListManagerException("EXCEPTION_REMOVE");
        }
	}

	/**
	 * Left empty, so a request from the fragment to close the screen has no effect here.
	 */
	@Override
	public void closeScreen() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch(item.getItemId()){
		case android.R.id.home:
			Intent upIntent = new Intent(this, KuchiListActivity.class);
			// True when this activity runs in a task other than the app's own, for example when
			// another app started it.
			if (NavUtils.shouldUpRecreateTask(this, upIntent)) {

				// This activity is NOT part of this app's task, so create a new task
				// when navigating up, with a synthesized back stack.
				TaskStackBuilder.create(getApplicationContext())
						// Add all of this activity's parents to the back stack
						.addNextIntent(upIntent)
						// Navigate up to the closest parent
						.startActivities();
				// Finishing keeps this activity from staying behind the newly built task.
				finish();
			} else {

				// This activity is part of this app's task, so simply
				// navigate up to the logical parent activity.
				NavUtils.navigateUpTo(this, upIntent);
			}
			// The Up press is consumed here and never reaches the default handling.
			result = true;
			break;
		default:  
			result = super.onOptionsItemSelected(item);
		}
		return result;
		
	}
}
