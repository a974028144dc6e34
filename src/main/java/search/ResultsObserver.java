/*
 * Reacts to each new search result list: it ends the loading state, fills the fragment's list
 * adapter and empty-state views, replaces the search field's suggestions with the result names,
 * and puts the results that have a location on the map as clustered markers. It reaches directly
 * into the fragment's fields, so it must only receive results after those views and the view model
 * exist.
 */
package search;

import android.view.View;
import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;

import com.google.maps.android.clustering.ClusterManager;
import com.pelrenia.citykomi.ui.addSubscriptions.AddSubscriptionsSearchFragment;

import java.util.ArrayList;
import java.util.List;

import model.SubscriptionItem;
import model.SubscriptionMarkerItem;
import model.SubscriptionMarkerManager;

/** Shows the results of a search: in the list, as suggestions of the search field, and on the map. */
public class ResultsObserver implements Observer<List<SubscriptionItem>> {
    private final AddSubscriptionsSearchFragment fragment;

    public ResultsObserver(AddSubscriptionsSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(List<SubscriptionItem> items) {
        fragment.viewModel.setLoading(false);
        fragment.adapter.setItems(items);
        // An empty list shows the no-result view and hides the count and the select-all button;
        // INVISIBLE keeps the no-result view's space in the layout, while GONE removes the others'
        // space.
        fragment.noChannelView.setVisibility(items.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        fragment.selectedCountView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.selectAllButton.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);

        List<String> names = new ArrayList<>();
        List<SubscriptionMarkerItem> markers = new ArrayList<>();
        for (SubscriptionItem item : items) {
            names.add(item.name);
            // Results without both coordinates stay in the list and the suggestions but get no
            // marker.
            if (item.lat != null && item.lng != null) {
                markers.add(new SubscriptionMarkerItem(item));
            }
        }
        fragment.searchView.setAdapter(new ArrayAdapter<>(fragment.requireContext(),
                android.R.layout.simple_dropdown_item_1line, names));

        // The map may not be ready yet; markers are then skipped for this result and drawn only on
        // a later one.
        if (fragment.googleMap != null) {
            // The cluster manager and its renderer are built once, on the first result after the
            // map is ready, and reused afterwards.
            if (fragment.clusterManager == null) {
                fragment.clusterManager = new ClusterManager<>(fragment.requireContext(), fragment.googleMap);
                fragment.markerManager = new SubscriptionMarkerManager(fragment.requireContext(), fragment.googleMap, fragment.clusterManager);
                fragment.clusterManager.setRenderer(fragment.markerManager);
                fragment.googleMap.setOnMarkerClickListener(fragment.clusterManager);
                // a click on a marker selects or deselects its kuchi, as a click in the list does
                fragment.clusterManager.setOnClusterItemClickListener(marker -> {
                    // A disabled item's marker click changes nothing but is still consumed.
                    if (!marker.item.isDisabled()) {
                        fragment.viewModel.toggle(marker.item);
                        fragment.adapter.notifyDataSetChanged();
                    }
                    // Returning true consumes the click, so the map does not also run its default
                    // marker behaviour.
                    return true;
                });
            }
            // Clearing before adding replaces the previous search's markers instead of adding to
            // them, and cluster redraws the groups.
            fragment.clusterManager.clearItems();
            fragment.clusterManager.addItems(markers);
            fragment.clusterManager.cluster();
        }
        fragment.updateBottomBar(false);
    }
}
