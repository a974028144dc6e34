/*
 * Displays a subscription inside the details activity: a title taken from the loaded feed item, a
 * collapsible horizontal list of related kuchis, and a vertical list of feed items. Both lists are
 * fed by LiveData from the activity-scoped view model. Info requests go to the host activity,
 * kuchi selections to the view model and message actions to the share helper. Local share
 * broadcasts become view model share calls once a profile has been selected.
 */
package com.pelrenia.citykomi.ui.subscriptionDetails;

import broadcast.BroadcastActions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import feedlist.FeedAdapter;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.CitykomiDatabase;

import details.SubscriptionDetailsViewModel;

import model.Feed;
import model.FeedItem;
import model.Profile;
import model.Subscription;

import org.json.JSONException;
import org.json.JSONObject;

import related.KuchiAdapter;
import related.KuchiListener;

import sharing.ShareHelper;

import utils.PreferencesManager;

public class SubscriptionDetailsFragment extends Fragment implements KuchiListener.Callback, FeedAdapter.Listener {

	public final String tag = this.getClass().getSimpleName();

	public Profile selectedProfile;

	public SubscriptionDetailsViewModel viewModel;
	public BroadcastReceiver receiver;

	public InfoDialogListener listener;

	// UI
	public RecyclerView detailsList;
	public Button relatedButton;
	public TextView noRelatedText;
	public ProgressBar progressBar;

	// State
	public boolean expanded = true;
	/**
	 * Reset to false on each view creation and set true on the first kuchis emission.
	 * toggleRelated unboxes it, so it must be set before the first toggle.
	 */
	public Boolean loaded;

	public interface InfoDialogListener {
		void showInfoDialog();
	}

	// Events
	@Override
	public void onKuchiSelected(Subscription subscription) {
		this.viewModel.select(subscription);
	}

	@Override
	public void onMessageHidden(Subscription subscription) {
	}

	@Override
	public void showOptionsSheet(Subscription subscription) {
	}

	@Override
	public void onMessageAction(Subscription subscription) {
		ShareHelper.share(this, subscription);
	}

	@Override
	public void onFeedSelected(Feed feed) {
	}

	/**
	 * Keeps the profile for share broadcasts, which are ignored until it is set. Its kuchi's premium
	 * state is set on the database executor.
	 */
	@Override
	public void onProfileSelected(Profile profile) {
		// Store profile
		this.selectedProfile = profile;

		// Update premium state
		CitykomiDatabase.databaseExecutor.execute(() -> profile.kuchi.isPremium = PreferencesManager.instance.isPremium());
	}

	@Override
	public void onFeedItemClicked(FeedItem item) {
	}

	/**
	 * Flips the related section between collapsed and expanded and restyles the button and its
	 * caret. Collapsing hides the list, the empty text and the progress bar. Expanding shows the
	 * list and the empty text, and shows the progress bar only while kuchis have not arrived.
	 * Example: the first call from onCreateView, with expanded true, collapses the section.
	 */
	public final void toggleRelated() {
		Drawable icon = ContextCompat.getDrawable(SubscriptionDetailsFragment.this.getActivity().getApplicationContext(), R.drawable.ic_caret_down);
		// Wrapping yields a drawable that accepts setTint.
		icon = DrawableCompat.wrap(icon);

		if (this.expanded) {
			// Set ui button off
			this.relatedButton.setBackground(ContextCompat.getDrawable(this.getActivity().getApplicationContext(), R.drawable.button_related_kuchis_invisible));
			this.relatedButton.setTextColor(ContextCompat.getColor(this.getActivity().getApplicationContext(), R.color.white));
			icon.setTint(ContextCompat.getColor(this.getActivity().getApplicationContext(), R.color.white));
			// Bounds are set explicitly because setCompoundDrawables, unlike its intrinsic-bounds
			// variant, draws with the drawable's current bounds; here 25 by 16 pixels.
			icon.setBounds(0, 0, 25, 16);
			this.relatedButton.setCompoundDrawables(null, null, icon, null);

			this.expanded = false;

			// Hide recycler view
			this.detailsList.setVisibility(View.GONE);

			// Hide no related kuchis
			this.noRelatedText.setVisibility(View.GONE);

			// Hide progress bar
			this.progressBar.setVisibility(View.GONE);
		}
		else {
			// Set ui button on
			this.relatedButton.setBackground(ContextCompat.getDrawable(this.getActivity().getApplicationContext(), R.drawable.button_related_kuchis_visible));
			this.relatedButton.setTextColor(ContextCompat.getColor(this.getActivity().getApplicationContext(), R.color.color2));
			icon.setTint(ContextCompat.getColor(this.getActivity().getApplicationContext(), R.color.color2));
			icon.setBounds(0, 0, 25, 16);
			this.relatedButton.setCompoundDrawables(null, null, icon, null);

			this.expanded = true;

			// Show recycler view
			this.detailsList.setVisibility(View.VISIBLE);

			// Show no related kuchis
			this.noRelatedText.setVisibility(View.VISIBLE);

			// Update progress bar
			if (!loaded) {
				this.progressBar.setVisibility(View.VISIBLE);
			} else this.progressBar.setVisibility(View.GONE);
		}
	}

	// Logic
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host activity does not implement
		// InfoDialogListener.
		this.listener = (InfoDialogListener)this.getActivity();

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_subscription_details, container, false);

		// Get view model
		FragmentActivity activity = this.getActivity();
		// Using the activity as owner returns the instance the activity created. Its feedItem must
		// already be set because its name becomes the title, which is why the activity adds this
		// fragment only after loaded.
		this.viewModel = new ViewModelProvider(activity).get(SubscriptionDetailsViewModel.class);

		// Set title
		this.getActivity().setTitle(viewModel.feedItem.name);

		// Get list view
		KuchiAdapter adapter = new KuchiAdapter(this);
		this.detailsList = view.findViewById(R.id.subscriptions_details_kuchi_list);
		this.detailsList.setHasFixedSize(true);
		this.detailsList.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
		this.detailsList.setAdapter(adapter);

		// Show kuchi infos
		Button infosButton = view.findViewById(R.id.subscriptions_details_infos_button);
		infosButton.setOnClickListener(v -> listener.showInfoDialog());

		// Toggle related button
		this.relatedButton = view.findViewById(R.id.subscriptions_details_related_button);
		this.relatedButton.setOnClickListener(v -> toggleRelated());

		// Handle related state
		this.noRelatedText = view.findViewById(R.id.subscriptions_details_no_related_kuchis);
		// The text stays blank until the first kuchis emission decides whether the empty-list
		// message applies.
		this.noRelatedText.setText("");
		this.loaded = false;
		this.progressBar = view.findViewById(R.id.subscriptions_details_no_related_kuchis_progress);
		// Because expanded starts true, this first toggle collapses the related section, so it
		// starts hidden.
		this.toggleRelated();

		FeedAdapter feedAdapter = new FeedAdapter(this, null, true);

		// Kuchikomi List
		RecyclerView feedList = view.findViewById(R.id.subscriptions_details_kuchikomi_list);
		feedList.setHasFixedSize(true);
		feedList.setLayoutManager(new LinearLayoutManager(this.getContext()));
		feedList.setAdapter(feedAdapter);

		// Set observers
		this.viewModel.feedItems.observe(getViewLifecycleOwner(), feedAdapter::setMessages);
		this.viewModel.kuchis.observe(getViewLifecycleOwner(), kuchis -> {
			adapter.setKuchis(kuchis);
			this.loaded = true;
			// The empty message appears only when the list arrives empty. The progress bar is
			// hidden whether or not the section is expanded.
			this.noRelatedText.setText(kuchis.isEmpty() ? getString(R.string.subscriptions_details_no_related_kuchis) : "");
			this.progressBar.setVisibility(View.GONE);
		});


		// Setup broadcast receiver
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// No extra for intent
				if (intent.getExtras() == null) {
					return;
				}

				// Required extras not found
				if (!intent.getExtras().containsKey("bundle_actions") || !intent.getExtras().containsKey("bundle_payload")) {
					return;
				}

				// Get action
				BroadcastActions action = BroadcastActions.values()[intent.getExtras().getInt("bundle_actions")];
				switch (action) {
					// Share action
					case SHARE:
						// A payload that is not valid JSON lands in the outer catch, and the
						// broadcast is dropped.
						try {
							// Get payload object from intent
							JSONObject payload = new JSONObject(intent.getExtras().getString("bundle_payload"));
							Profile profile = SubscriptionDetailsFragment.this.selectedProfile;
							// Sharing needs the profile stored by onProfileSelected.
							if (profile != null) {
								int shareType;
								try {
									// A missing or non-integer share_type falls back to 0.
									shareType = payload.getInt("share_type");
								} catch (JSONException e) {
									e.getLocalizedMessage();
									shareType = 0;
								}
								viewModel.share(profile, shareType);
							}
						} catch (JSONException e) {
							e.getLocalizedMessage();
						}
						break;
				}
			}
		};

		// The receiver is registered on the local broadcast manager of the application context.
		// Only intents whose action exactly equals this filter's string reach it.
		LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).registerReceiver(
				this.receiver,
				new IntentFilter("com.citykomi.")
		);


		return view;
	}

	@Override
	public void onDestroyView() {
		if (this.receiver != null) {
			// Pairs with the registration in onCreateView, so each view has one receiver.
			LocalBroadcastManager.getInstance(this.getActivity().getApplicationContext()).unregisterReceiver(this.receiver);
		}
		super.onDestroyView();
	}

}
