/*
 * Shows one subscription's details for the id passed as KUCHI_ID. On creation it gives the shared
 * view model a live query of that id's feed items, and queues a subscription load and a remote
 * feed fetch on the database executor. It adds the details fragment only once the view model
 * reports loaded. It also listens for the fragment's info request, the delete confirmation and the
 * info bottom sheet; confirming delete unsubscribes the loaded feed item and navigates back.
 */
package com.pelrenia.citykomi.ui.subscriptionDetails;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import java.util.Objects;
import java.util.concurrent.ExecutorService;

import details.LoadSubscriptionTask;
import details.SubscriptionDetailsViewModel;

import dialog.DeleteDialogFragment;

import model.FeedItem;

import feed.FeedFetchTask;
import feed.ServiceManager;

import utils.PreferencesManager;
import utils.SubscriptionHelper;

public class SubscriptionDetailsActivity extends AppCompatActivity implements SubscriptionDetailsFragment.InfoDialogListener, DeleteDialogFragment.DeleteDialogListener, InfoBottomDialogFragment.Listener {

	public SubscriptionDetailsViewModel viewModel;

    /**
     * Id used when the intent carries no KUCHI_ID.
     */
    private static final int DEFAULT_ID = 0;

	public boolean showInfo = false;

	// Events
	@Override
	public void onInfoDismissed() {
	}

	@Override
	public void onDeleteConfirmed() {
		// When no feed item has been loaded yet, deletion is skipped and only back navigation
		// happens.
		FeedItem feedItem = viewModel.feedItem;
		if (feedItem != null) {
			// Delete subscription
			SubscriptionHelper.unsubscribe(feedItem, viewModel.getApplication().getApplicationContext());
		}

		// Back to list
		this.onBackPressed();
	}

	@Override
	public void showInfoDialog() {
		InfoBottomDialogFragment infoDialogFragment = new InfoBottomDialogFragment();
		// The listener is set before show so the sheet has it from the start.
		infoDialogFragment.listener = this;
		infoDialogFragment.show(this.getSupportFragmentManager(), "InfoBottomDialogFragment");
	}

	// Options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.subscription_details_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				this.onBackPressed();
				break;
			// This activity is passed to the dialog, and the confirmation returns through
			// onDeleteConfirmed.
			case R.id.subscription_details_menu_delete:
				DeleteDialogFragment.newInstance(
					this,
					this.getString(R.string.subscriptions_delete_message)
				)
				.show(this.getSupportFragmentManager(), "DeleteFragment");
				break;
		}
		// The superclass is called for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	// Lifecycle
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_subscription_details);
		this.viewModel = new ViewModelProvider(this).get(SubscriptionDetailsViewModel.class);
		long kuchiId = this.getIntent().getLongExtra("KUCHI_ID", DEFAULT_ID);

		this.showInfo = this.getIntent().getBooleanExtra("EXTRA_SHOW_INFO", false);

		// Load kuchi info
		viewModel.feedItems = CitykomiDatabase.getInstance(viewModel.getApplication().getApplicationContext())
				.getKuchikomiDao().getForKuchi(kuchiId);
		// The load task and the feed fetch below are queued in that order on the shared database
		// executor.
		ExecutorService executor = CitykomiDatabase.databaseExecutor;
		LoadSubscriptionTask task = new LoadSubscriptionTask(viewModel, kuchiId);
		executor.execute(task);

		// Asynchronous fetch feed items
		ServiceManager serviceManager = ServiceManager.getInstance();
		Context applicationContext = viewModel.getApplication().getApplicationContext();
		String userId = PreferencesManager.instance.getUserId();
		Objects.requireNonNull(serviceManager);
		executor.execute(new FeedFetchTask(userId, kuchiId, applicationContext));

		// Bind the activity toolbar
		Toolbar toolbar = this.findViewById(R.id.activity_subscription_details_toolbar);
		this.setSupportActionBar(toolbar);

		// Color the status bar
		Window window = this.getWindow();
		// setStatusBarColor only takes effect when the window draws system bar backgrounds and is
		// not translucent, which is why both flags are set first.
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(ContextCompat.getColor(this, R.color.color1));

		// Enable home/back navbar
		ActionBar actionBar = this.getSupportActionBar();
		// getSupportActionBar is non-null here because the toolbar was installed as the action bar
		// just above.
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Observe page loaded
		this.viewModel.loaded.observe(this, loaded -> {
			// the page shows once its kuchi is loaded (its fragment reads the kuchi's name)
			if (loaded && getSupportFragmentManager().findFragmentById(R.id.activity_subscription_details_container) == null) {
				// The null check stops a second fragment being added when loaded emits again, or
				// when a recreated activity has already restored the fragment.
				getSupportFragmentManager().beginTransaction()
						.add(R.id.activity_subscription_details_container, new SubscriptionDetailsFragment()).commit();
			}
		});

		// If we need to show the details informations (a recreated activity restores its dialog)
		if (this.showInfo && savedInstanceState == null) {
			// Show kuchi details infos
			this.showInfoDialog();
		}
	}
}
