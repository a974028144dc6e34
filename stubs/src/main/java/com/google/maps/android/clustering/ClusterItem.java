// Stand-in for android-maps-utils' ClusterItem (Google Maps clustering; see SupportMapFragment's stand-in).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
