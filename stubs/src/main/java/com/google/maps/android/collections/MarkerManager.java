// Stand-in for android-maps-utils' MarkerManager (Google Maps clustering): only its Collection of markers.
package com.google.maps.android.collections;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MarkerManager {
    public static class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }

        /**
         * A copy in this stub; the library returns an unmodifiable live view.
         */
        public java.util.Collection<Marker> getMarkers() {
            return new ArrayList<>(markers);
        }
    }
}
