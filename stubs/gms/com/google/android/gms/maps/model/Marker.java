// Stand-in for the Google Maps SDK's Marker (see MapView).
package com.google.android.gms.maps.model;

public final class Marker {

    private LatLng position;

    public void setPosition(LatLng latLng) {
        position = latLng;
    }
}
