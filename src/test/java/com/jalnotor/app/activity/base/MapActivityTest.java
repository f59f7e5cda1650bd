/*
 * Robolectric tests of MapActivity, a MapAdapterActivity subclass, built with fine location
 * already granted and a loopback UDP socket on the drone's port 8090. Helpers feed simulated
 * locations and NMEA sentences through the shadow LocationManager, push a mode byte to the app's
 * port 8091 and read back the 24-byte GPS report. The idle helper lets background threads run and
 * then advances the main looper.
 */
package com.jalnotor.app.activity.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.ImageView;

import com.amap.api.maps2d.*;
import com.amap.api.maps2d.model.LatLng;
import com.google.android.gms.maps.GoogleMap;
import com.jalnotor.app.R;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.utils.CMDSendUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.net.*;
import java.nio.*;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    private ActivityController<MapActivity> controller;
    private MapActivity activity;
    private DatagramSocket drone;

    @Before
    public void start() throws Exception {
        // Granted before setup, so setEnableGPS registers its listeners at once instead of asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The one-second timeout is how frameInMode tells that no report was sent.
        drone = new DatagramSocket(8090, InetAddress.getLoopbackAddress());
        drone.setSoTimeout(1000);
        controller = Robolectric.buildActivity(MapActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        if (!activity.isDestroyed()) controller.destroy();
        drone.close();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private AMap aMap() {
        return ((MapView) view(R.id.mapView_gaode)).getMap();
    }

    /**
     * The real sleep gives the UDP receiver thread time, then the main looper runs a second of
     * posted and delayed work.
     */
    private void idle(long millis) throws Exception {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void tapCenter() throws Exception {
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 240, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 160, 240, 0));
        idle(0);
    }

    private void nmea(String... sentences) throws Exception {
        for (String sentence : sentences)
            shadowOf(activity.getSystemService(LocationManager.class)).simulateNmeaMessage(sentence, 0);
        idle(0);
    }

    /**
     * Feeds one fix with accuracy 5, then a GGA with 9 satellites and a GSA with fix mode 3 and
     * the given PDOP in field 15.
     */
    private void locate(double lat, double lng, String pdop) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        nmea("$GPGGA,,,,,,1,09,0.9", "$GPGSA,A,3,,,,,,,,,,,,," + pdop + ",1.3,2.1*39");
    }

    /**
     * The mode byte goes where CMDSendUtil's receiver hands it to the DroneStatusBean; a reply
     * must have the 24-byte GPSStatusBean layout, and null means nothing came within a second.
     */
    private ByteBuffer frameInMode(int modeFlags) throws Exception {
        drone.send(new DatagramPacket(new byte[]{(byte) modeFlags}, 1, InetAddress.getLoopbackAddress(), 8091));
        DatagramPacket packet = new DatagramPacket(new byte[64], 64);
        try {
            drone.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        assertEquals(24, packet.getLength());
        return ByteBuffer.wrap(packet.getData()).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void screenOpensOverTheGaodeMap() {
        assertEquals(R.id.layout_gaodeBase_content, ((ViewGroup) view(R.id.layout_base_content)).getChildAt(0).getId());
        assertTrue(view(R.id.mapView_gaode).isShown());
        assertFalse(view(R.id.mapView_google).isShown());
    }

    @Test
    public void mapTypeViewsSetEachMapsType() {
        GoogleMap[] googleMap = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) view(R.id.mapView_google)).getMapAsync(map -> googleMap[0] = map);
        view(R.id.btn_map_sate_gaode).performClick();
        assertEquals(2, aMap().getMapType());
        assertEquals(R.mipmap.btn_map_sate, shadowOf(((ImageView) view(R.id.btn_map_switch_gaode)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.btn_map_show_gaode).getVisibility());
        view(R.id.btn_map_default_gaode).performClick();
        assertEquals(1, aMap().getMapType());
        view(R.id.btn_map_sate_google).performClick();
        assertEquals(2, googleMap[0].getMapType());
        assertEquals(View.VISIBLE, view(R.id.btn_map_show_google).getVisibility());
    }

    @Test
    public void tapOnTheOverlayPutsTheMapFullScreen() throws Exception {
        view(R.id.btn_map_sate_gaode).performClick();
        view(R.id.btn_map_sate_google).performClick();
        tapCenter();
        assertEquals(View.INVISIBLE, view(R.id.btn_map_show_gaode).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.btn_map_show_google).getVisibility());
        assertTrue(activity.checkIsMapFullScrean());
    }

    @Test
    public void thumbnailTapPutsTheVideoFullScreen() throws Exception {
        // The first tap puts the map full screen; clicking the thumbnail then shrinks the Gaode
        // map to the switch button's width and widens the right texture view to the screen.
        tapCenter();
        view(R.id.surfaceView_small).performClick();
        assertEquals((int) activity.getResources().getDimension(R.dimen.switch_button_width), view(R.id.mapView_gaode).getLayoutParams().width);
        assertEquals(activity.rtPresenter.getScreenWidth(), activity.getTextTureViewRight().getLayoutParams().width);
        assertEquals(View.INVISIBLE, view(R.id.btn_drawline).getVisibility());
    }

    @Test
    public void hideButtonHidesTheOverlaysAndBringsThemBack() {
        view(R.id.btn_hide).performClick();
        assertEquals(View.INVISIBLE, view(R.id.layout_top).getVisibility());
        view(R.id.btn_hide).performClick();
        assertEquals(View.VISIBLE, view(R.id.layout_top).getVisibility());
    }

    @Test
    public void reportsReachTheDroneOnlyInItsFlightModes() throws Exception {
        locate(31.2304, 121.4737, "1.5");
        // Flags 0 set no mode bit and bring no report; flags 4, the follow bit, bring one.
        // Expected: 31.2304 × 1e7 = 312304000, 121.4737 × 1e7 = 1214737000, accuracy 5, 9
        // satellites, PDOP 1.5 sent as 15 tenths, fix 3.
        assertNull(frameInMode(0));
        ByteBuffer frame = frameInMode(4);
        assertEquals("312304000 1214737000 5 9 15 3", frame.getInt(0) + " " + frame.getInt(4) + " " + frame.getInt(8) + " " + frame.get(20) + " " + frame.getShort(21) + " " + frame.get(23));
    }

    @Test
    public void firstReportShowsTheGoogleMapOutsideGaodeData() throws Exception {
        // These coordinates lie outside Gaode's data, so the first report has to switch the view
        // to the Google map; the 2000 ms wait gives it time.
        locate(48.8566, 2.3522, "1.5");
        frameInMode(4);
        idle(2000);
        assertTrue(view(R.id.mapView_google).isShown());
        assertFalse(view(R.id.mapView_gaode).isShown());
    }

    @Test
    public void destroyClosesTheLink() throws Exception {
        assertNotNull(frameInMode(4));
        // The 400 ms wait lets anything already sent arrive, and reopening the drone socket drops
        // it, so only a report sent after destroy could end the null wait.
        controller.destroy();
        assertFalse(CMDSendUtil.isConnected());
        idle(400);
        drone.close();
        drone = new DatagramSocket(8090, InetAddress.getLoopbackAddress());
        drone.setSoTimeout(1000);
        assertNull(frameInMode(4));
    }

    @Test
    public void modeBitsEachReadAlone() {
        DroneStatusBean status = new DroneStatusBean();
        // Starts from 000 before any data; the second byte, 7, is ignored because only data[0]
        // holds flags, so 1, 2 and 4 give 100, 010 and 001, and 0 clears them.
        String modes = "" + status.checkAltMode() + status.checkPositionMode() + status.checkFollowMode();
        for (int flags : new int[]{1, 2, 4, 0}) {
            status.setData(new byte[]{(byte) flags, 7});
            modes += " " + status.checkAltMode() + status.checkPositionMode() + status.checkFollowMode();
        }
        assertEquals("000 100 010 001 000", modes);
    }

    @Test
    public void handsetMarkerMovesOnlyWithAFix() throws Exception {
        // getMapScreenMarkers lists only markers in view, so the camera is moved over the point
        // first.
        aMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.2304, 121.4737)));
        locate(31.2304, 121.4737, "1.5");
        idle(2200);
        LatLng position = aMap().getMapScreenMarkers().get(0).getPosition();
        // The Gaode marker holds the converted position, a small shift from the GPS one, hence the
        // 0.01-degree tolerance.
        assertEquals(0, Math.hypot(position.latitude - 31.2304, position.longitude - 121.4737), 0.01);
        locate(31.3, 121.6, "0");
        idle(2200);
        assertEquals(position, aMap().getMapScreenMarkers().get(0).getPosition());
    }

    @Test
    public void nmeaGivesSatellitesFixAndPdop() throws Exception {
        // GPGGA sets 9 satellites; the first GNGSA sets fix 2 and PDOP 2.5; the second leaves
        // both, lacking values in fields 2 and 15; GNGGA's blank field 7 keeps 9; GPRMC is skipped
        // although its fields 2, 7 and 15 hold numbers.
        nmea("$GPGGA,,,,,,1,09,0.9", "$GNGSA,A,2,,,,,,,,,,,,,2.5,1.3,2.1*39", "$GNGSA,A,,,,,,,,,,,,,,,1.3,2.1*39",
                "$GNGGA,,,,,,1,,0.9", "$GPRMC,0,7,0,0,0,0,8,0,0,0,0,0,0,0,9.9");
        assertEquals("9 2 2.5", activity.getSatelliteNum() + " " + activity.getFixMode() + " " + activity.getPdop());
    }
}
