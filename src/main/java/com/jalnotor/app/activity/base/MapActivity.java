/*
 * Swaps the screen between a full-screen map with a small video thumbnail and full-screen video
 * with a small map, and repeatedly sends the handset's location fix through CMDSendUtil. onCreate
 * inflates the layout into the inherited base container, wires the map-type and hide buttons,
 * connects CMDSendUtil with a shared DroneStatusBean and registers itself as the map click
 * listener. A map click enlarges the map and a click on the small texture view returns to video,
 * with mapFullScrean recording which mode is active and steering hideAllView and showAllView.
 * onStart starts two java.util.Timer loops, one sending GPS status every 300 ms and one moving the
 * handset marker every 2 s; onDestroy cancels both and disconnects.
 */
package com.jalnotor.app.activity.base;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.maps2d.AMap;
import com.google.android.gms.maps.GoogleMap;
import com.jalnotor.app.R;
import com.jalnotor.app.bean.DroneStatusBean;
import com.jalnotor.app.bean.GPSStatusBean;
import com.jalnotor.app.utils.CMDSendUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends MapAdapterActivity implements MapAdapterActivity.OnMapClickListener{

    /**
     * Log tag shared by every Log.d call in this class.
     */
    private static String TAG = "MapActivity";
    public RelativeLayout layout_map_control,layout_gaodeBase_content;
    private TextureView surfaceView_small;
    private RelativeLayout layout_content_surfaceView;
    /**
     * Created in onCreate before CMDSendUtil.connect and before onStart launches the GPS timer,
     * whose task reads its mode checks every tick.
     */
    public DroneStatusBean droneStatusBean;
    private ImageView btn_map_show_gaode,btn_map_show_google,btn_map_switch_gaode,btn_map_switch_google;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layout_base_content is inherited, so super.onCreate must run first; every findViewById
        // below depends on this inflated layout.
        layout_base_content.addView(getLayoutInflater().inflate(R.layout.activity_gaodemap_base, null));
        layout_gaodeBase_content = findViewById(R.id.layout_gaodeBase_content);
        layout_map_control = findViewById(R.id.layout_map_control);
        surfaceView_small = findViewById(R.id.surfaceView_small);
        layout_content_surfaceView = findViewById(R.id.layout_content_surfaceView);

        btn_map_switch_gaode = findViewById(R.id.btn_map_switch_gaode);
        btn_map_show_gaode = findViewById(R.id.btn_map_show_gaode);

        btn_map_switch_google = findViewById(R.id.btn_map_switch_google);
        btn_map_show_google = findViewById(R.id.btn_map_show_google);
        // Both tags are seeded with Boolean false because later code unboxes them with a (boolean)
        // cast, which would throw on a null tag. For btn_hide, true means the overlay views are
        // currently hidden.
        findViewById(R.id.btn_hide).setTag(false);
        findViewById(R.id.btn_3d).setTag(false);
        findViewById(R.id.btn_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: a false tag hides the views and stores true; a true tag shows them and
                // stores false.
                boolean status = (boolean) v.getTag();
                if (status) {
                    showAllView();
                } else {
                    hideAllView();
                }
                v.setTag(!status);
            }
        });

        // Any touch on the map container hides both map-type "show" buttons; see touchListener.
        layout_gaodeBase_content.setOnTouchListener(touchListener);

        // Map setup takes the saved state and runs only after the container views above are bound.
        mapViewInit(savedInstanceState);
        droneStatusBean = new DroneStatusBean();
        CMDSendUtil.connect(droneStatusBean);
        setOnMapClickListener(this);
        setEnableGPS(true);
        // Hands the small texture view to the presenter; getTextTureViewLeft returns the same
        // view.
        rtPresenter.setTextureViewLeft(surfaceView_small);
        findViewById(R.id.btn_map_default_gaode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four map-type buttons sets the map mode, copies the matching icon
                // onto that provider's switch button and reveals its "show" button, which the next
                // touch on the map container hides again.
                aMapModel(AMap.MAP_TYPE_NORMAL);
                btn_map_switch_gaode.setImageResource(R.mipmap.btn_map_default);
                btn_map_show_gaode.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_map_sate_gaode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aMapModel(AMap.MAP_TYPE_SATELLITE);
                btn_map_switch_gaode.setImageResource(R.mipmap.btn_map_sate);
                btn_map_show_gaode.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_map_default_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapModel(GoogleMap.MAP_TYPE_NORMAL);
                btn_map_switch_google.setImageResource(R.mipmap.btn_map_default);
                btn_map_show_google.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.btn_map_sate_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMapModel(GoogleMap.MAP_TYPE_SATELLITE);
                btn_map_switch_google.setImageResource(R.mipmap.btn_map_sate);
                btn_map_show_google.setVisibility(View.VISIBLE);
            }
        });
        surfaceView_small.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the overlays were hidden (tag true), the tap first restores them and resets
                // the tag so the next btn_hide click hides again.
                boolean status = (boolean) findViewById(R.id.btn_hide).getTag();
                if (status) {
                    showAllView();
                    findViewById(R.id.btn_hide).setTag(!status);
                }
                // Only a tap while the map is full screen swaps back to full-screen video; in
                // video mode the tap just restores the overlays.
                if (checkIsMapFullScrean()){
                    VideoSwitchFullScrean();
                    Log.d(TAG, "surfaceView_small onClick: ");
                }
            }
        });
    }
    @Override
    public void callBack_setSplite(RelativeLayout.LayoutParams layoutParamsLeft,RelativeLayout.LayoutParams layoutParamsRight) {

    }
    @Override
    public TextureView getTextTureViewLeft(){
        return surfaceView_small;
    }

    /**
     * True while the map fills the screen and the video sits in the bottom-left thumbnail; set by
     * MapSwitchFullScrean, cleared by VideoSwitchFullScrean, and read by hideAllView, showAllView
     * and the click handlers.
     */
    public boolean mapFullScrean = false;
    public boolean checkIsMapFullScrean (){
        return mapFullScrean;
    }

    public void MapSwitchFullScrean(){
        // 地图全屏
        RelativeLayout.LayoutParams layoutParams_big = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth(), rtPresenter.getScreenHeight());
        layoutParams_big.leftMargin = 0;
        layoutParams_big.bottomMargin = 0;
        mapviewSetLayoutParams(layoutParams_big);
        // The thumbnail size and bottom-left margins come from dimension resources; getDimension
        // returns pixels as a float, truncated here to int.
        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.switch_button_width), (int) getResources().getDimension(R.dimen.switch_button_height));
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams_small.leftMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_bottom);
        layout_content_surfaceView.setLayoutParams(layoutParams_small);
        // Brought to front so the video thumbnail draws above the now full-screen map in the
        // RelativeLayout.
        layout_content_surfaceView.bringToFront();
        mapFullScrean=true;
        //隐藏3D
        if((boolean) findViewById(R.id.btn_3d).getTag()){
            ((ImageView) findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
            findViewById(R.id.btn_3d).setTag(false);
        }
    }


    public void VideoSwitchFullScrean(){
        // 视频全屏
        RelativeLayout.LayoutParams layoutParams_small = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.switch_button_width), (int) getResources().getDimension(R.dimen.switch_button_height));
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams_small.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams_small.leftMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_left);
        layoutParams_small.bottomMargin = (int) getResources().getDimension(R.dimen.switch_button_margin_bottom);
        mapviewSetLayoutParams(layoutParams_small);
        layout_content_surfaceView.setLayoutParams(layoutParams_small);
        // Keeps the map controls above the enlarged video so they stay clickable.
        findViewById(R.id.layout_map_control).bringToFront();

        RelativeLayout.LayoutParams layoutParams_big = new RelativeLayout.LayoutParams(rtPresenter.getScreenWidth(), rtPresenter.getScreenHeight());
        layoutParams_big.leftMargin=0;
        layoutParams_big.bottomMargin=0;
        getTextTureViewRight().setLayoutParams(layoutParams_big);
        mapFullScrean = false;
        //隐藏3D
        if ((boolean) findViewById(R.id.btn_3d).getTag()) {
            ((ImageView) findViewById(R.id.btn_3d)).setImageResource(R.mipmap.btn_3d);
            findViewById(R.id.btn_3d).setTag(false);
        }

        // Video mode hides the line and point drawing tools and the second track layout, shows
        // btn_point, and sets btn_drawpoint's tag to true.
        findViewById(R.id.btn_drawline).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_drawpoint).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track1).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_point).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_drawpoint).setTag(true);
    }

    /**
     * The top, side, track and refresh views always hide; the map controls and video container
     * only hide in video mode, and the container stays visible there while the 3D tag is true.
     */
    public void hideAllView(){
        findViewById(R.id.layout_top).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.INVISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.INVISIBLE);
        findViewById(R.id.refresh_connection).setVisibility(View.INVISIBLE);

        if (!checkIsMapFullScrean()) {
            findViewById(R.id.layout_map_control).setVisibility(View.INVISIBLE);
            if (!(boolean) findViewById(R.id.btn_3d).getTag()){
                findViewById(R.id.layout_content_surfaceView).setVisibility(View.INVISIBLE);

            }
        }
    }
    /**
     * Everything is made visible regardless of mode; in video mode the map controls are also
     * raised above the full-screen video.
     */
    public void showAllView() {
        findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_right).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
        findViewById(R.id.refresh_connection).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_map_control).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_gps_track).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_content_surfaceView).setVisibility(View.VISIBLE);
        if (!checkIsMapFullScrean()) {
            findViewById(R.id.layout_map_control).bringToFront();
        }
    }
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                btn_map_show_gaode.setVisibility(View.INVISIBLE);
                btn_map_show_google.setVisibility(View.INVISIBLE);
            }
            // Returning false leaves the event unconsumed, so the map container's normal touch
            // handling still runs after the buttons are hidden.
            return false;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    private Timer sendGPSStatusTimer;
    private TimerTask sendGPSStatusTimerTask;


    /**
     * One-shot flag for the delayed setMapType call; the two coordinate fields hold the last
     * location sent by the GPS timer.
     */
    private boolean map_first_load=true;
    private double map_first_load_lat=0.0;
    private double map_first_load_lng=0.0;
    private boolean ismodel = true ;
    public void sendGPSStatus() {
        Log.d(TAG, "-------sendGPSStatus------");
        // Cancelling the previous task and timer first means a second onStart replaces the 300 ms
        // loop instead of running two side by side.
        if (sendGPSStatusTimerTask!=null)sendGPSStatusTimerTask.cancel();
        if (sendGPSStatusTimer!=null)sendGPSStatusTimer.cancel();
        sendGPSStatusTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; nothing is sent unless at least one of
                // the three mode checks returns 1.
                if (droneStatusBean.checkAltMode() == 1 ||droneStatusBean.checkPositionMode() == 1 || (droneStatusBean.checkFollowMode() == 1)  ) {
                    GPSStatusBean gpsStatus = new GPSStatusBean();
                    double latitude = 0.0, longitude = 0.0;
                    float accuracy = 0.0f;
                    try {
                        // Every field falls back to 0 when no location is available, so a missing
                        // fix sends zeros rather than skipping the packet.
                        latitude = getCurrentLocation() != null ? getCurrentLocation().getLatitude() : 0.0;
                        longitude = getCurrentLocation() != null ? getCurrentLocation().getLongitude() : 0.0;
                        accuracy = getCurrentLocation() != null ? getCurrentLocation().getAccuracy() : 0.0f;
                        float bearing = getCurrentLocation() != null && getCurrentLocation().hasBearing() ? getCurrentLocation().getBearing() : 0.0f;
                        double altitude = getCurrentLocation() != null && getCurrentLocation().hasAltitude() ? getCurrentLocation().getAltitude() : 0.0f;
                        float gSpeed = getCurrentLocation() != null && getCurrentLocation().hasSpeed() ? getCurrentLocation().getSpeed() : 0.0f;
                        int sv = getSatelliteNum();
                        double pdop = getPdop();
                        int gpsFix = 0;
                        int gpsFixOk = getFixMode();

                        // gpsFix is 3 only for a PDOP in (0, 10]: a PDOP of 2.4 gives 3, while 0
                        // or 12 leaves it at 0. gpsFixOk is read but not used in the packet.
                        if (pdop <= 10 && pdop != 0)
                            gpsFix = 3;
                        // Degrees are scaled to integer units of 1e-7 degree: 31.2345678 becomes
                        // 312345678. The other (int) casts truncate, so an accuracy of 4.8 becomes
                        // 4.
                        gpsStatus.setLatitude((int) (latitude * 1e7));
                        gpsStatus.setLongitude((int) (longitude * 1e7));
                        gpsStatus.setAccuracy((int) accuracy);
                        gpsStatus.setAltitude((int) altitude);
                        gpsStatus.setgSpeed((int) gSpeed);
                        gpsStatus.setNumSv(sv);
                        // PDOP is sent in tenths: 1.5 becomes 15.
                        gpsStatus.setpDOP((int) (pdop * 10));
                        gpsStatus.setGpsFix(gpsFix);
                        CMDSendUtil.send(gpsStatus.getGPSStatusData(), 1,200);
                        // These fields are overwritten on every tick, so the delayed runnable
                        // reads whatever location was stored most recently when it runs, not
                        // necessarily this tick's values.
                        map_first_load_lat=latitude;
                        map_first_load_lng=longitude;
                        // Only the first tick that sends a packet schedules setMapType, 1.5 s
                        // later on the UI thread through runOnUiThread; clearing the flag stops
                        // later ticks from scheduling it again.
                        if (map_first_load){
                            Timer timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "map_first_load_lat: "+map_first_load_lat);
                                            Log.d(TAG, "map_first_load_lng: "+map_first_load_lng);
                                            setMapType(map_first_load_lat,map_first_load_lng);
                                        }
                                    });
                                }
                            };
                            timer.schedule(timerTask,1500 );
                            map_first_load=false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        sendGPSStatusTimer = new Timer();
        // First run is immediate, then every 300 ms.
        sendGPSStatusTimer.schedule(sendGPSStatusTimerTask, 0, 300);
    }

    private Timer handsetMarkerTimer;
    private TimerTask handsetMarkerTimerTask;
    /**
     * Same cancel-then-recreate pattern as sendGPSStatus, so repeated onStart calls keep a single
     * 2 s loop.
     */
    public void updateHandsetMarkerTimer() {
        if (handsetMarkerTimerTask != null) {
            handsetMarkerTimerTask.cancel();
        }
        if (handsetMarkerTimer != null) {
            handsetMarkerTimer.cancel();
        }

        handsetMarkerTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    double pdop = getPdop();
                    // The marker only moves for a PDOP in (0, 10], the same range that sets gpsFix
                    // to 3 in the GPS packet.
                    if (pdop <= 10 && pdop != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Location is re-read on the UI thread and may be null by then, so
                                // it is checked again before updating the marker.
                                if (getCurrentLocation() != null)
                                    handsetUpdatePos(getCurrentLocation().getLatitude(), getCurrentLocation().getLongitude());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handsetMarkerTimer = new Timer();
        handsetMarkerTimer.schedule(handsetMarkerTimerTask, 0, 2000);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loops start on every onStart; each method cancels its earlier timer before creating
        // a new one.
        sendGPSStatus();
        updateHandsetMarkerTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection opened in onCreate is closed only if CMDSendUtil still reports it
        // connected.
        if (CMDSendUtil.isConnected())
            CMDSendUtil.disconnect();
        // Both timers are cancelled here so their tasks stop calling methods of the destroyed
        // activity.
        if (sendGPSStatusTimerTask != null)sendGPSStatusTimerTask.cancel();
        if (sendGPSStatusTimer != null)sendGPSStatusTimer.cancel();
        if (handsetMarkerTimerTask != null)handsetMarkerTimerTask.cancel();
        if (handsetMarkerTimer != null)handsetMarkerTimer.cancel();
    }

    @Override
    public void onMapClick(double latitude,double longitude) {
        // A map click in video mode makes the map full screen; when the map is already full screen
        // the click does nothing else here.
        if (!checkIsMapFullScrean()) {
            MapSwitchFullScrean();
        }
        Log.d(TAG, "onMapClick onClick: ");
    }
}
