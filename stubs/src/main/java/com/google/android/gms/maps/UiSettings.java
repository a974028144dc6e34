// Stand-in for Google Maps' UiSettings (play-services-maps): keeps the settings (see SupportMapFragment).
package com.google.android.gms.maps;

public class UiSettings {
    public boolean compass = true, zoomControls, rotateGestures = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
