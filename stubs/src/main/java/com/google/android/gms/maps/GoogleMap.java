// Stand-in for Google Maps' GoogleMap (play-services-maps): keeps the markers, padding, style and
// camera the app sets; draws nothing (see SupportMapFragment).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(null, 2);
    private OnMarkerClickListener markerClickListener;
    public int paddingBottom;
    public MapStyleOptions style;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map (of this stand-in only). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Called by Marker.remove(). */
    public void remove(Marker marker) {
        markers.remove(marker);
    }

    /** A click on a marker, as the map would report it. */
    public boolean click(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void clear() {
        markers.clear();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        // Only the bottom inset is kept; the library's map applies all four sides.
        paddingBottom = bottom;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        // This always returns true; the library returns false when the style cannot be parsed.
        return true;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
