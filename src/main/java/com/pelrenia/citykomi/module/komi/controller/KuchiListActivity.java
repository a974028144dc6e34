/*
 * Lists every kuchi group from the network manager in an expandable list where each group is kept
 * expanded and group clicks are swallowed, so it reads as a fixed sectioned list. The adapter
 * reports a chosen kuchi through openKuchiDetails or openKuchikomiList, and both launch
 * KuchiDetailsActivity with the kuchi id and the fragment ordinal. onResume reloads the groups
 * through onSyncStateChanged.
 */
package com.pelrenia.citykomi.module.komi.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.pelrenia.citykomi.R;

import unnamed.Refreshable;
import unnamed.FragmentListManagerException;
import unnamed.Kuchi;
import unnamed.KuchiListAdapter;

public class KuchiListActivity extends KomiBaseActivity implements
		KuchiListAdapter.KuchiListener {

	private ExpandableListView listView;
	private KuchiListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.komi_kuchi_container);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);

		currentScreen = Screen.KUCHI_LIST;

		listView = (ExpandableListView) findViewById(R.id.exp_kuchis);
		adapter = new KuchiListAdapter(this, appController.getNetworkManager().getGroups().getGroups());

		listView.setAdapter(adapter);

		// Uses the manager's group count, which matches the list just handed to the adapter; false
		// expands without animation.
		for (int i = 0; i < appController.getNetworkManager().getGroups().groupCount(); i++) {
			listView.expandGroup(i, false);
		}

		// Disabling KuchiGroup indicator
		listView.setGroupIndicator(null);

		// Disabling onClick on KuchiGroups
		listView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so a group cannot be collapsed.
						return true;
					}
				});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.komi_research:
			onSearchRequested();
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;

		}

		return consumed;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads the groups on every return to this screen, not only after a sync.
		onSyncStateChanged();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void closeScreen() {
	}

	@Override
	public void openKuchiDetails(Kuchi k) {
		// Starting from the application context rather than the activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		Intent i = new Intent(getApplicationContext(),
				KuchiDetailsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("BUNDLE_KEY_KUCHI_ID", k.getId());
		i.putExtra("FRAGMENT_TYPE",
				KuchiDetailsActivity.FragmentType.KUCHI_DETAILS.ordinal());
		getApplicationContext().startActivity(i);
	}

	@Override
	public void openKuchikomiList(Kuchi k) {
		Intent i = new Intent(getApplicationContext(),
				KuchiDetailsActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("BUNDLE_KEY_KUCHI_ID", k.getId());
		i.putExtra("FRAGMENT_TYPE",
				KuchiDetailsActivity.FragmentType.KUCHI_KUCHIKOMI_LIST.ordinal());
		getApplicationContext().startActivity(i);
	}

	@Override
	public void onSyncStateChanged() {

		// Ignores calls that arrive before onCreate has assigned listView and adapter.
		if (listView != null) {

			adapter.setKuchiGroups(appController.getNetworkManager().getGroups().getGroups());

			// Re-expands after the data swap, because groups the list has not expanded before
			// start collapsed.
			for (int i = 0; i < appController.getNetworkManager().getGroups().groupCount(); i++) {
				listView.expandGroup(i, false);
			}

		}

	}

	@Override
	public void addFragment(Fragment f) throws FragmentListManagerException {
		try {
			// A fragment that is not Refreshable fails the cast and is reported as
			// FragmentListManagerException("EXCEPTION_ADD").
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
}
