/*
 * Lets the user search for items to subscribe to, then pick them from an expandable list or from
 * map markers. A view model shared through the activity holds the state as LiveData: loading, last
 * selection, search results, active tab and a scan request. This fragment observes that state and
 * updates its views. A search goes through search(), which clears the map and resets the bottom
 * bar; the results come back through ResultsObserver. Each selection change recolours markers and
 * then redraws the bottom bar through updateBottomBar. The map arrives later through onMapReady,
 * so code that uses googleMap checks it for null first.
 */
package com.pelrenia.citykomi.ui.addSubscriptions;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import adapters.SubscriptionSearchAdapter;

import base.BaseFragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.pelrenia.citykomi.R;

import dialogs.ConfirmDialogFragment;

import model.SubscriptionItem;
import model.SubscriptionMarkerItem;
import model.SubscriptionMarkerManager;

import search.EditorActionListener;
import search.ItemClickListener;
import search.ResultsObserver;
import search.SearchTouchListener;
import search.SubscriptionSearchViewModel;

import utils.PreferencesManager;

/***********************************************************************
 *  Fragment used to search for Kuchi
 *
 *  Public methods:
 *    onCreateView: initialize components
 *    onResume: reset search state
 *    onPause: return to the list tab
 *    onMapReady: map callback method
 *    goBack: interface callback method
 *
 ***********************************************************************/
public class AddSubscriptionsSearchFragment extends BaseFragment
                                            implements ConfirmDialogFragment.ConfirmListener,
                                                       SubscriptionSearchAdapter.SelectionListener,
                                                       OnMapReadyCallback {

    public View rootView;
    public SubscriptionSearchViewModel viewModel;

    /**
     * The hosting activity, cast in onCreateView; it is told when the tab changes and when a scan
     * is requested.
     */
    public SearchFragmentCallbacks callbacks;

    public SubscriptionSearchAdapter adapter;

    // Autocompletion dropdown list
    public AutoCompleteTextView searchView;

    // Plan view UI components
    public GoogleMap googleMap;
    /**
     * Read by updateMarkerColors to walk the markers currently drawn on the map; it must be set
     * before any selection or select-all reaches that method.
     */
    public ClusterManager<SubscriptionMarkerItem> clusterManager;
    public SubscriptionMarkerManager markerManager;

    public ConstraintLayout mapContainer;
    public View subscribeView;
    public TextView selectedCountView;
    public Button selectAllButton;

    public ConstraintLayout listContainer;
    public TextView noChannelView;
    public Button scanButton;
    public TextView orView;

    public TextView segListTab;
    public TextView segPlanTab;

    // Methods called by the containing activity --------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Throws ClassCastException if the hosting activity does not implement
        // SearchFragmentCallbacks.
        callbacks = (SearchFragmentCallbacks) getActivity();

        // Get view model, set it to observe ongoing activity state and live search data.
        viewModel = new ViewModelProvider(getActivity()).get(SubscriptionSearchViewModel.class);
        rootView = inflater.inflate(R.layout.fragment_add_subscriptions_search,
                                    container, false);
        ProgressBar ongoingView = rootView.findViewById(R.id.add_subscription_search_ongoing);
        // LiveData delivers to this observer only while the view lifecycle is active, so the
        // progress bar is never touched after the view is destroyed.
        viewModel.ongoingLiveData.observe(getViewLifecycleOwner(), loading -> ongoingView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE));
        // A non-null id recolours that item's marker, which also refreshes the bottom bar; null,
        // as set in onResume, only refreshes the bar.
        viewModel.selectionLiveData.observe(getViewLifecycleOwner(), id -> {
            if (id != null) {
                updateMarkerColors(id);
            } else {
                updateBottomBar(false);
            }
        });

        // Subscriptions count
        selectedCountView = rootView.findViewById(R.id.add_subscription_nb_selected);
        selectAllButton = rootView.findViewById(R.id.add_subscription_button_select_all);
        selectAllButton.setOnClickListener(v -> {
            // Deselects all when every kuchi that can be is selected, else selects all
            int selectable = 0;
            for (SubscriptionItem item : viewModel.getItems()) {
                if (!item.isDisabled()) selectable++;
            }
            // Example: 4 items, 1 disabled, so 3 are selectable; with 3 selected this calls
            // selectAll(false), and with 2 selected it calls selectAll(true).
            viewModel.selectAll(viewModel.getSelectedCount() != selectable);
            adapter.notifyDataSetChanged();
            // -1 recolours every marker, because select-all can change any item.
            updateMarkerColors(-1);
        });

        // Subscribe and scan buttons
        subscribeView = rootView.findViewById(R.id.add_subscription_view_subscribe);
        Button subscribeButton = rootView.findViewById(R.id.add_subscription_button_subscribe);
        // The result arrives later; isAdded() skips the dialog if the fragment has been detached
        // by then, since getString and getParentFragmentManager need an attached fragment.
        subscribeButton.setOnClickListener(v -> viewModel.subscribe(ok -> {
            if (isAdded()) {
                ConfirmDialogFragment.newInstance(this, getString(ok ? R.string.add_subscriptions_done : R.string.add_subscriptions_failed))
                        .show(getParentFragmentManager(), "Subscribe result");
            }
        }));
        noChannelView = rootView.findViewById(R.id.add_subscription_no_channel_found);
        orView = rootView.findViewById(R.id.add_subscription_or);
        scanButton = rootView.findViewById(R.id.add_subscription_button_scan);
        // Without the camera permission it is asked for; a click once it is granted starts the scan
        scanButton.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                viewModel.scanLiveData.setValue(true);
            } else {
                // 2 is the request code passed to the permission request.
                requestPermissions(new String[] {Manifest.permission.CAMERA}, 2);
            }
        });

        // Configure autocompletion adapter and dropdown view
        adapter = new SubscriptionSearchAdapter(getContext(), this);
        searchView = rootView.findViewById(R.id.add_subscription_search);
        searchView.setFocusable(true);
        searchView.getDropDownBackground().setAlpha(0); // Transparent dropdown background
        // Search results are handled by ResultsObserver, which is given this fragment so it can
        // reach the adapter and views.
        viewModel.searchLiveData.observe(getViewLifecycleOwner(), new ResultsObserver(this));
        searchView.setOnItemClickListener(new ItemClickListener(this));
        searchView.setOnEditorActionListener(new EditorActionListener(this));
        searchView.setOnTouchListener(new SearchTouchListener(this));

        // The count starts at 0 and uses the 0-or-1 wording, matching the rule in updateBottomBar.
        selectedCountView.setText(String.format(getString(R.string.add_subscriptions_selected_0_1), String.valueOf(0)));

        selectAllButton.setText(getString(R.string.add_subscriptions_select_all));
        selectedCountView.setVisibility(View.INVISIBLE);
        selectAllButton.setVisibility(View.INVISIBLE);
        noChannelView.setVisibility(View.INVISIBLE);

        // Display list of Kuchi
        ExpandableListView expandableListView = rootView.findViewById(R.id.add_subscription_kuchi_list);
        expandableListView.setAdapter(adapter);
        expandableListView.setGroupIndicator(null);
        // Inflated with no parent, so the footer's own layout parameters come from the list when
        // it is added.
        View view = getLayoutInflater().inflate(R.layout.listview_item_search_footer, null);
        expandableListView.addFooterView(view);

        // List and map tabs
        listContainer = rootView.findViewById(R.id.list_view);
        mapContainer = rootView.findViewById(R.id.map_view);
        segListTab = rootView.findViewById(R.id.seg_list);
        // Tab clicks only write tabLiveData and restyle the tabs; the observer below swaps the
        // containers.
        segListTab.setOnClickListener(v -> setMapTabSelected(false));
        segPlanTab = rootView.findViewById(R.id.seg_plan);
        segPlanTab.setOnClickListener(v -> setMapTabSelected(true));
        // setValue dispatches at once to this active observer, so the containers switch and the
        // activity hears of it within the same setMapTabSelected call.
        viewModel.tabLiveData.observe(getViewLifecycleOwner(), map -> {
            listContainer.setVisibility(map ? View.GONE : View.VISIBLE);
            mapContainer.setVisibility(map ? View.VISIBLE : View.GONE);
            callbacks.onTabChanged(map);
        });

        // Load the map asynchronously
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment);
        // The map fragment may be absent from the layout; then the map is never set up and
        // googleMap stays null.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        // Premium status check (result unused)
        PreferencesManager.instance.isPremium();

        // The flag lives in the activity-scoped view model, so it is set back to false before
        // calling out; otherwise a recreated view would observe true again and repeat the scan.
        viewModel.scanLiveData.observe(getViewLifecycleOwner(), scan -> {
            if (scan) {
                viewModel.scanLiveData.setValue(false);
                callbacks.onScanRequested();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flush search activity state: ready for a new search when returning to the screen
        // Resetting loading, selection and the pending auto search means each return to the screen
        // starts from an empty state.
        viewModel.setLoading(false);
        // Setting null runs the selection observer, which redraws the bottom bar with the current
        // count.
        viewModel.selectionLiveData.setValue(null);
        viewModel.autoSearchPending = false;
        // GONE here, unlike the INVISIBLE used in onCreateView, so these views also give up their
        // space in the layout.
        selectedCountView.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        // Start the premium auto search, or show the keyboard
        if (!getString(R.string.premium_autosearch).isEmpty() && PreferencesManager.instance.isPremium()) {
            // When the premium auto-search text is set, it is shown in the field and an empty
            // query is searched; otherwise the keyboard is forced open for typing.
            searchView.setText(getString(R.string.premium_autosearch));
            search("");
        } else {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Return to the list tab
        setMapTabSelected(false);

        // Leaving the screen also resets the tab, so each return starts on the list.
        hideKeyboard();
    }

    // Executes a search.
    public final void search(String query) {
        // Clear focus and start the search
        searchView.clearFocus();

        // The premium auto search text is searched as an empty query
        String searchQuery = query.equals(viewModel.application.getApplicationContext().getString(R.string.premium_autosearch)) ? "" : query;
        // Marks loading, starts the search, shows a zero count (searching is true) and removes the
        // previous results' markers from the map.
        viewModel.setLoading(true);
        viewModel.startSearch(searchQuery, null, null, null);
        updateBottomBar(true);
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    public final void setMapTabSelected(boolean mapSelected) {
        // Writing tabLiveData comes before the styling; the observer then shows the matching
        // container.
        viewModel.tabLiveData.setValue(mapSelected);
        if (!mapSelected) {
            styleTab(segListTab, true);
            styleTab(segPlanTab, false);
        } else {
            styleTab(segListTab, false);
            styleTab(segPlanTab, true);
        }
    }

    /**
     * The active tab gets white text on dark blue, the inactive one dark blue text on white.
     */
    public final void styleTab(TextView tabView, boolean active) {
        if (active) {
            tabView.setTextColor(getResources().getColor(R.color.white));
            tabView.setBackgroundResource(R.drawable.rounded_corner_darkblue);
        } else {
            tabView.setTextColor(getResources().getColor(R.color.darkBlue));
            tabView.setBackgroundResource(R.drawable.rounded_corner_white);
        }
    }

    // Updates the marker colors, for one item or (id == -1) for all items
    public void updateMarkerColors(long id) {
        // -1 means every marker, any other value is one item id.
        if (id != -1) {
            for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
                SubscriptionItem item = markerManager.getClusterItem(marker).item;
                if (item != null && item.getId() == id) {
                    boolean subscribed = item.isSubscribed();
                    marker.setIcon(subscribed ? BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED) :
                                                BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                    // Stops at the first marker for that id, so only one marker is recoloured.
                    break;
                }
            }
        } else {
            for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
                SubscriptionItem item = markerManager.getClusterItem(marker).item;
                if (item != null) {
                    // In the all-items pass, selected and disabled items are red, the others azure.
                    marker.setIcon(item.isSubscribed() || item.isDisabled() ?
                            BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED) :
                            BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                }
            }
        }

        // Every recolour ends with a bottom bar refresh, so the count and button text follow each
        // selection change.
        updateBottomBar(false);
    }

    public final void updateBottomBar(boolean searching) {
        // Update subscriptions count view in map view
        int nbItems = viewModel.getItems().size();
        // While a search runs, the count is shown as 0 whatever the selection is.
        int nbSubscriptions = searching ? 0 : viewModel.getSelectedCount();
        int nbDisabled = 0;
        for (SubscriptionItem item : viewModel.getItems()) {
            if (item.isDisabled()) {
                nbDisabled++;
            }
        }

        // getHeight() is 0 before the view is laid out, in which case neither the slide nor the
        // map padding moves anything.
        float height = subscribeView.getHeight();
        ObjectAnimator animator;

        Transition transition = new AutoTransition();
        transition.setDuration(500);
        // Layout changes made in mapContainer before the next frame are animated over 500 ms.
        TransitionManager.beginDelayedTransition(mapContainer, transition);
        // With at least one item selected, the bar slides up by its own height and the map gets
        // the same bottom padding so its controls stay visible; otherwise the bar slides down by
        // its height and the padding is removed.
        if ((searching ? 0 : viewModel.getSelectedCount()) > 0) {
            if (googleMap != null) {
                googleMap.setPadding(0, 0, 0, (int) height);
            }
            animator = ObjectAnimator.ofFloat(subscribeView, "translationY", -height);
        } else {
            animator = ObjectAnimator.ofFloat(subscribeView, "translationY", height);
            if (googleMap != null) {
                googleMap.setPadding(0, 0, 0, 0);
            }
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator);
        animatorSet.setDuration(500);
        animatorSet.start();

        // Plural choice: 0 or 1 uses the 0_1 string, 2 or more uses the n string.
        if (nbSubscriptions < 2) {
            selectedCountView.setText(String.format(getString(R.string.add_subscriptions_selected_0_1), String.valueOf(nbSubscriptions)));
        } else {
            selectedCountView.setText(String.format(getString(R.string.add_subscriptions_selected_n), String.valueOf(nbSubscriptions)));
        }

        // Toggle select all/deselect all button text
        if (nbItems - nbDisabled == nbSubscriptions && nbSubscriptions != 0) {
            selectAllButton.setText(getString(R.string.add_subscriptions_deselect_all));
        } else {
            selectAllButton.setText(getString(R.string.add_subscriptions_select_all));
        }

        rootView.requestLayout();
    }

    @Override
    public void goBack() {
        getActivity().onBackPressed();
    }

    // GoogleMap.OnMapReadyCallback interface method implementation
    @Override
    public void onMapReady(GoogleMap map) {
        // Only the first map is kept; styling and settings below still apply to the map passed in.
        if (googleMap == null) {
            googleMap = map;
        }

        // Customize map settings & style
        try {
            // Customise the styling of the base map using a JSON object defined in a raw resource file.
            MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style);
            // If the style resource is missing, the exception is caught and the map keeps its
            // default style.
            map.setMapStyle(style);
        } catch (Resources.NotFoundException ignored) {
        }

        // UI settings
        UiSettings mapSettings = map.getUiSettings();
        mapSettings.setCompassEnabled(false);
        mapSettings.setZoomControlsEnabled(true);
        mapSettings.setRotateGesturesEnabled(false);

        // Initial camera position: France
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(46.603354, 1.8883335), 5);
        // Zoom level 5 shows a country-sized area.
        map.moveCamera(update);
    }

    // --------------------------------------------------------------------------------------------

    public interface SearchFragmentCallbacks {
        /**
         * mapShown tells the activity whether the map tab (true) or the list tab (false) is now
         * shown.
         */
        void onTabChanged(boolean mapShown);
        /**
         * Called once per scan request, after the camera permission is granted and the scan button
         * is clicked.
         */
        void onScanRequested();
    }
}
