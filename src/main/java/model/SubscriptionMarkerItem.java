/*
 * Adapts a search result to the map's clustering, taking its position from the item's coordinates.
 */
package model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/** A search result on the map. */
public class SubscriptionMarkerItem implements ClusterItem {
    public final SubscriptionItem item;

    public SubscriptionMarkerItem(SubscriptionItem item) {
        this.item = item;
    }

    @Override
    public LatLng getPosition() {
        // Both coordinates are unboxed here, so only an item with lat and lng set can be placed on
        // the map.
        return new LatLng(item.lat, item.lng);
    }
}
