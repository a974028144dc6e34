/*
 * Sets each search-result marker's look as the clustering library first renders it. The title is
 * the kuchi's name, and the colour is red for a selected or disabled result and azure otherwise.
 * Clusters keep the renderer's default look.
 */
package model;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/** Draws the search results on the map: red when selected or already subscribed, azure otherwise. */
public class SubscriptionMarkerManager extends DefaultClusterRenderer<SubscriptionMarkerItem> {

    public SubscriptionMarkerManager(Context context, GoogleMap map, ClusterManager<SubscriptionMarkerItem> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(SubscriptionMarkerItem item, MarkerOptions markerOptions) {
        // Disabled items are red too, so already subscribed kuchis look the same as those just
        // selected.
        markerOptions.title(item.item.name).icon(BitmapDescriptorFactory.defaultMarker(
                item.item.isSubscribed() || item.item.isDisabled() ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE));
    }
}
