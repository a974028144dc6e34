/*
 * Shows the user's subscriptions in an expandable list and lets the user open or unsubscribe from
 * one. onCreateView builds the list and its adapter, then connects the view model's subscriptions
 * LiveData to an observer that also gets the empty-state text view. The adapter calls back into
 * this fragment. Opening a subscription starts the details activity. Deleting one stores the item
 * in selectedSubscription and shows a confirmation dialog, whose callbacks then either unsubscribe
 * that item or clear it. onViewCreated enables the options menu, so onCreateOptionsMenu can
 * replace it with a styled search view.
 */
package com.pelrenia.citykomi.ui.subscriptions;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.MainActivity;
import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.ui.subscriptionDetails.SubscriptionDetailsActivity;

import adapter.SubscriptionListAdapter;
import dialog.DeleteDialogFragment;
import model.FeedItem;
import model.Broadcaster;
import utils.SubscriptionHelper;
import viewmodel.SubscriptionsViewModel;
import observer.SubscriptionsObserver;

/**
 * Fragment which represents the Subscriptions tab. It shows a list of the user's subscriptions.
 */
public class SubscriptionsFragment extends Fragment implements
        SubscriptionListAdapter.SubscriptionListListener, DeleteDialogFragment.DeleteDialogListener {
    /**
     * Assigned in onCreateView. onDeleteConfirmed reads its context, so that path depends on the
     * view having been created first.
     */
    public SubscriptionsViewModel viewModel;
    public static final int defaultExtraId = 0;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_navbar_subscriptions);
        // The provider is scoped to this fragment, so it returns the same view model instance for
        // as long as the fragment lives, even when its view is recreated.
        viewModel = new ViewModelProvider(this).get(SubscriptionsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_subscriptions, container, false);


        ExpandableListView expandableListView = root.findViewById(R.id.subscriptions_listview);
        // Passing null removes the default expand/collapse arrow from the groups.
        expandableListView.setGroupIndicator(null);
        SubscriptionListAdapter adapter = new SubscriptionListAdapter(getContext(), this);
        expandableListView.setAdapter(adapter);

        TextView textView = root.findViewById(R.id.tv_no_broadcaster);
        // Observing with the view lifecycle owner stops updates once this view is destroyed, so
        // the observer never touches a stale text view or adapter.
        viewModel.subscriptions.observe(getViewLifecycleOwner(), new SubscriptionsObserver(this, textView, adapter));

        return root;
    }

    // Subscription awaiting confirmation in the delete dialog
    public FeedItem selectedSubscription;

    @Override
    public void openSubscriptionDetails(FeedItem feedItem) {
        Intent intent = new Intent(getActivity(), SubscriptionDetailsActivity.class);
        // The details activity receives the subscription's id under the "KUCHI_ID" key.
        intent.putExtra("KUCHI_ID", feedItem.id);
        startActivity(intent);
    }

    @Override
    public void confirmSubscriptionDelete(FeedItem feedItem) {
        // The item is stored before the dialog is shown because the dialog only reports confirm or
        // dismiss back, not which subscription was meant.
        this.selectedSubscription = feedItem;
        DeleteDialogFragment dialogFragment = DeleteDialogFragment.newInstance(this, getString(R.string.subscriptions_delete_message));
        dialogFragment.show(getParentFragmentManager(), "DeleteFragment");
    }

    @Override
    public void onBroadcasterClicked(Broadcaster broadcaster) {
    }

    @Override
    public void onDeleteConfirmed() {
        // Guards against a confirmation arriving when no subscription is pending.
        if (this.selectedSubscription != null){
            SubscriptionHelper.unsubscribe(selectedSubscription, viewModel.context.getApplicationContext());
        }
    }

    @Override
    public void onDeleteDismissed() {
        selectedSubscription = null;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops any items already in the menu, so only the subscriptions menu
        // entries remain.
        menu.clear();
        inflater.inflate(R.menu.subscriptions_menu, menu);
        MainActivity mainActivity = (MainActivity) getActivity();
        // getActivity returns null once the fragment is detached; the cast assumes the host is
        // MainActivity.
        if (mainActivity == null) {
            return;
        }
        MenuItem item = menu.findItem(R.id.subscriptions_menu_search);
        // The search view is built in code and attached as the item's action view further down;
        // its inner views are looked up by the androidx SearchView ids.
        SearchView mSearchView = new SearchView(mainActivity);
        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(getResources().getColor(R.color.white));
        mSearchView.findViewById(R.id.search_plate).setBackground(null);
        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        searchEditText.setBackgroundResource(R.drawable.background_rounded_white);
        searchEditText.setHint(R.string.filter_hint);
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_filter_list_24_darkblue, 0, 0, 0);
        // Padding between the filter icon and the text is 32 pixels.
        searchEditText.setCompoundDrawablePadding(32);
        // The single-argument setTextAppearance exists only from API 23 (M); older devices need
        // the overload that takes a Context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            searchEditText.setTextAppearance(R.style.RegularTextAppearance);
        } else {
            searchEditText.setTextAppearance(mainActivity, R.style.RegularTextAppearance);
        }
        searchEditText.setTextColor(getResources().getColor(R.color.darkBlue));
        searchEditText.setHintTextColor(getResources().getColor(R.color.darker_gray));
        item.setActionView(mSearchView);
        // Returning false from both callbacks leaves query handling to the SearchView's default
        // behaviour.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this call the system never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }
}
