/*
 * Hosts a Gaode and a Google map view, shows whichever suits a point, and collects the handset's
 * GPS for subclasses. After onCreate a subclass calls mapViewInit, which aMapModel and
 * handsetUpdatePos need because aMap is set there. The Google map arrives later through a
 * callback, so Google-side calls skip while mMap is null. Taps on either map reach one
 * OnMapClickListener as plain numbers. Between setEnableGPS(true) and setEnableGPS(false) or
 * onDestroy, two listeners keep the latest location, satellite count, fix mode and PDOP in
 * volatile fields for the getters, and lifecycle calls are passed on to both map views.
 */
package com.jalnotor.app.activity.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jalnotor.app.R;
import com.jalnotor.app.presenter.RTPresenter;

/**
 * The maps and the full-screen video under the layout a subclass adds to layout_base_content,
 * and the handset's GPS.
 */
public abstract class MapAdapterActivity extends Activity {

    /**
     * Gets a tap as latitude and longitude in the tapped map's own datum: a Gaode tap is not
     * converted back to GPS, unlike the positions handsetUpdatePos receives.
     */
    public interface OnMapClickListener {
        void onMapClick(double latitude, double longitude);
    }

    public RelativeLayout layout_base_content;
    public RTPresenter rtPresenter;
    private com.amap.api.maps2d.MapView mapView_gaode;
    private com.google.android.gms.maps.MapView mapView_google;
    private AMap aMap;
    private GoogleMap mMap;
    private Marker aHandsetMarker;
    private com.google.android.gms.maps.model.Marker mHandsetMarker;
    private OnMapClickListener onMapClickListener;

    private LocationManager locationManager;
    /**
     * Written by the location and NMEA callbacks and read by the getters; each field is read
     * alone, so a caller can see a satellite count and a PDOP taken from different sentences.
     */
    private volatile Location currentLocation;
    private volatile int satelliteNum, fixMode;
    private volatile double pdop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_adapter);
        layout_base_content = findViewById(R.id.layout_base_content);
        mapView_gaode = findViewById(R.id.mapView_gaode);
        mapView_google = findViewById(R.id.mapView_google);
        rtPresenter = new RTPresenter(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void mapViewInit(Bundle savedInstanceState) {
        mapView_gaode.onCreate(savedInstanceState);
        aMap = mapView_gaode.getMap();
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onMapClickListener.onMapClick(latLng.latitude, latLng.longitude);
            }
        });
        mapView_google.onCreate(savedInstanceState);
        mapView_google.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                        onMapClickListener.onMapClick(latLng.latitude, latLng.longitude);
                    }
                });
            }
        });
    }

    public void aMapModel(int type) {
        aMap.setMapType(type);
    }

    /**
     * Before onMapReady the type is dropped, not kept for later.
     */
    public void mMapModel(int type) {
        if (mMap != null) mMap.setMapType(type);
    }

    public void mapviewSetLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        mapView_gaode.setLayoutParams(layoutParams);
        mapView_google.setLayoutParams(layoutParams);
    }

    // The Gaode map where it has data, else the Google map, each with its map type views.
    public void setMapType(double lat, double lng) {
        boolean gaode = CoordinateConverter.isAMapDataAvailable(lat, lng);
        mapView_gaode.setVisibility(gaode ? View.VISIBLE : View.GONE);
        // Each map's type-button group copies that map's visibility, so for a point without Gaode
        // data both mapView_gaode and layout_map_gaode are gone and the Google pair shows.
        findViewById(R.id.layout_map_gaode).setVisibility(mapView_gaode.getVisibility());
        mapView_google.setVisibility(gaode ? View.GONE : View.VISIBLE);
        findViewById(R.id.layout_map_google).setVisibility(mapView_google.getVisibility());
    }

    // Gaode maps use their own datum, so the GPS position is converted for them first.
    public void handsetUpdatePos(double lat, double lng) {
        // Converts GPS (WGS-84) coordinates to Gaode's datum; the Google marker below takes lat
        // and lng unchanged.
        LatLng aPos = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
        // The first call adds the marker and later calls move it, so each map holds at most one
        // handset marker.
        if (aHandsetMarker == null) aHandsetMarker = aMap.addMarker(new MarkerOptions().position(aPos));
        else aHandsetMarker.setPosition(aPos);
        // Until the Google map is ready only the Gaode marker moves; the Google marker is made on
        // the first call after that.
        if (mMap == null) return;
        com.google.android.gms.maps.model.LatLng mPos = new com.google.android.gms.maps.model.LatLng(lat, lng);
        if (mHandsetMarker == null) mHandsetMarker = mMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(mPos));
        else mHandsetMarker.setPosition(mPos);
    }

    public TextureView getTextTureViewRight() {
        return findViewById(R.id.textureView_right);
    }

    public abstract TextureView getTextTureViewLeft();

    public abstract void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft, RelativeLayout.LayoutParams layoutParamsRight);

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
        }
    };

    // From any talker: GSA gives the fix mode (field 2) and PDOP (15), GGA the satellites in use
    // (7). An empty field leaves the value as it was.
    private final OnNmeaMessageListener nmeaListener = new OnNmeaMessageListener() {
        @Override
        public void onNmeaMessage(String message, long timestamp) {
            // Drops the checksum after '*' and keeps empty fields (limit -1), so indexes match
            // NMEA field numbers; e.g. "$GNGSA,A,2,,,,,,,,,,,,,2.5,1.3,2.1*39" gives fields[2] "2"
            // and fields[15] "2.5", hence fixMode 2 and pdop 2.5.
            String[] fields = message.split("\\*")[0].split(",", -1);
            // The length tests keep short sentences from indexing past the end; other sentence
            // types change nothing.
            if (fields[0].endsWith("GSA") && fields.length > 15) {
                if (!fields[2].isEmpty()) fixMode = Integer.parseInt(fields[2]);
                if (!fields[15].isEmpty()) pdop = Double.parseDouble(fields[15]);
            } else if (fields[0].endsWith("GGA") && fields.length > 7 && !fields[7].isEmpty()) {
                satelliteNum = Integer.parseInt(fields[7]);
            }
        }
    };

    // Without ACCESS_FINE_LOCATION it asks for it, and starts once granted.
    public void setEnableGPS(boolean enable) {
        if (!enable) {
            locationManager.removeUpdates(locationListener);
            locationManager.removeNmeaListener(nmeaListener);
        } else if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the answer comes to onRequestPermissionsResult, which does not look
            // at the code.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        } else {
            // Asks for GPS fixes at most once per 1000 ms with no minimum distance.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            locationManager.addNmeaListener(nmeaListener, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted, which leaves GPS off.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            setEnableGPS(true);
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public int getSatelliteNum() {
        return satelliteNum;
    }

    public double getPdop() {
        return pdop;
    }

    public int getFixMode() {
        return fixMode;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView_gaode.onResume();
        mapView_google.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView_gaode.onPause();
        mapView_google.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView_gaode.onSaveInstanceState(outState);
        mapView_google.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setEnableGPS(false);
        mapView_gaode.onDestroy();
        mapView_google.onDestroy();
    }
}
