/*
 * Lets the user pick which kuchi a new flag is addressed to. It observes the kuchi list held in
 * the activity-scoped AddFlagViewModel and shows it through a SubscriptionListAdapter. A click
 * stores the choice in that shared view model and then tells the host activity to move to the next
 * step.
 */
package com.pelrenia.citykomi.ui.addFlag;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;

import model.Broadcaster;
import model.FeedItem;

import viewmodel.AddFlagViewModel;

import adapter.SubscriptionListAdapter;
import adapter.AdapterUpdateTask;

public class AddFlagSelectKuchiFragment extends Fragment implements
        SubscriptionListAdapter.SubscriptionListListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    public OnKuchiSelectedListener listener;

    public interface OnKuchiSelectedListener {
        void onSelectionDone();
    }


    public AddFlagViewModel viewModel;


    @Override
    public void onBroadcasterClicked(Broadcaster chosen) {
        // These are the same two fields AddFlagActivity.onCreate sets in the single-kuchi case,
        // and both are written before the callback so the next step sees them.
        viewModel.chosen = chosen;
        viewModel.draftFlag.kuchiId = chosen.kuchi.id;
        listener.onSelectionDone();
    }

    @Override
    public void openSubscriptionDetails(FeedItem item) {

    }

    @Override
    public void confirmSubscriptionDelete(FeedItem item) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Scoping to the activity returns the same AddFlagViewModel instance that AddFlagActivity
        // and the other steps use.
        viewModel = new ViewModelProvider(getActivity()).get(AddFlagViewModel.class);
        View view = inflater.inflate(R.layout.fragment_add_flag_kuchi_select, container, false);
        ExpandableListView mListView = view.findViewById(R.id.add_flag_kuchi_select_listview);
        // A null group indicator removes the list's default expand arrow.
        mListView.setGroupIndicator(null);

        // The observer is bound to the view lifecycle, so it stops when this view is destroyed
        // while the fragment itself may live on.
        SubscriptionListAdapter adapter = new SubscriptionListAdapter(getContext(), this);
        mListView.setAdapter(adapter);
        // Updates of the list are posted to the adapter's handler
        viewModel.kuchiList.observe(getViewLifecycleOwner(),
                list -> adapter.handler.post(new AdapterUpdateTask(adapter, list)));

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws ClassCastException if the host activity does not implement
        // OnKuchiSelectedListener.
        super.onAttach(context);
        // listener of the - parent Activity
        listener = (OnKuchiSelectedListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }


}
