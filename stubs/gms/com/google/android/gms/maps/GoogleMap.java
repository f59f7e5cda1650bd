// Stand-in for the Google Maps SDK's GoogleMap (see MapView): it keeps the map type.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mapType = MAP_TYPE_NORMAL;
    OnMapClickListener onMapClickListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * The SDK draws the marker; this stub only returns a Marker holding the position.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker();
        marker.setPosition(options.getPosition());
        return marker;
    }
}
