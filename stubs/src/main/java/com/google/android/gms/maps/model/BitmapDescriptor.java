// Stand-in for Google Maps' BitmapDescriptor (play-services-maps): a marker's hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
