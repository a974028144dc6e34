/*
 * Shows the admin's list of channels in an expandable list fed by an AdminViewModel shared through
 * the activity. The fragment asks the model to refresh, shows a spinner until data arrives, and
 * passes each update to the adapter. A click stores the chosen item in the model and tells the
 * activity, which switches to the detail screen.
 */
package com.pelrenia.citykomi.ui.admin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelrenia.citykomi.R;
import com.pelrenia.citykomi.common.database.entities.Kuchi;

import adminlist.AdminKuchiListAdapter;
import adminlist.KuchiListUpdater;

import adminspace.AdminViewModel;

/***********************************************************************
 *  Fragment used to review the list of local channels
 *
 *  Public methods:
 *    onCreateView: initialize components
 *
 ***********************************************************************/
public class AdminKuchiListFragment extends Fragment implements AdminKuchiListAdapter.Listener {

    public AdminViewModel viewModel;

    public KuchiListCallbacks callback;
    public interface KuchiListCallbacks {
        void onKuchiSelected();
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Throws ClassCastException if the activity does not implement KuchiListCallbacks.
        callback = (KuchiListCallbacks) getActivity();
        View view = inflater.inflate(R.layout.fragment_admin_kuchi_list, container, false);

        viewModel = new ViewModelProvider(getActivity()).get(AdminViewModel.class);
        // The refresh is started before the observer is attached; LiveData still delivers the
        // latest value once the view lifecycle is active.
        viewModel.refresh();
        getActivity().setTitle(viewModel.username);

        ExpandableListView expandableListView = view.findViewById(R.id.admin_kuchi_list_listview);
        expandableListView.setGroupIndicator(null);
        AdminKuchiListAdapter adapter = new AdminKuchiListAdapter(getContext(), this);
        expandableListView.setAdapter(adapter);

        // Show progress bar while waiting for the kuchi list
        ProgressBar progressBar = view.findViewById(R.id.admin_kuchi_list_ongoing);
        progressBar.setVisibility(View.VISIBLE);

        // Update kuchi list on arrival
        viewModel.kuchiLiveData.observe(getViewLifecycleOwner(), kuchiItem -> {
            progressBar.setVisibility(View.INVISIBLE);
            // Each update is posted to the adapter's handler as a separate message instead of
            // changing the list inside the observer.
            adapter.handler.post(new KuchiListUpdater(adapter, kuchiItem));
        });

        return view;
    }

    // A kuchi of the list was clicked: its details open
    @Override
    public void onKuchiClicked(Kuchi kuchi) {
        // The selection is stored in the shared view model before the activity is told, so the
        // detail screen can read it from there.
        viewModel.selected = kuchi;
        callback.onKuchiSelected();
    }
}
