// Stand-in for android-maps-utils' DefaultClusterRenderer (Google Maps clustering): makes each
// item's marker (subclasses style it in onBeforeClusterItemRendered) and maps markers to items.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private final Map<Marker, T> items = new HashMap<>();

    /**
     * All three arguments are ignored here, while the library's renderer draws on the given map
     * and manager.
     */
    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /** Called by the stand-in ClusterManager. */
    public Marker render(GoogleMap map, T item) {
        MarkerOptions options = new MarkerOptions().position(item.getPosition());
        onBeforeClusterItemRendered(item, options);
        Marker marker = map.addMarker(options);
        items.put(marker, item);
        return marker;
    }

    public T getClusterItem(Marker marker) {
        return items.get(marker);
    }
}
