/*
 * Shows a map centered on a coordinate passed in the launching intent, with a marker at that
 * point, and on request the device's own position. onCreate reads the target and rejects a zero
 * coordinate, then builds the views, the map and the listeners, asks for location permission, and
 * half a second later centers on the target and marks it. Tapping the locate button turns on
 * following and hides the target marker, then either starts a location request or reuses the last
 * fix. A fix that passes the listener's check is handed to addPage, saved as JSON in preferences
 * and drawn as the dot_blue_small marker. The zoom is shared state: every finished camera move
 * stores it, and every later recentering reuses it.
 */
package com.torleto.client.ui.activity.util;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.JsonUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.torleto.client.R;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.api.RecordApi;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.StatusBarUtils;
import com.torleto.client.ui.location.PoiConverter;
import com.torleto.platform.tools.AppLogs;

public class MapLocationShow extends BaseActivity {
    String address;
    TextView addressView;
    private AMap aMap;
    private ImageView backButton;
    /**
     * Target latitude read by readCoordinate in onCreate; a value of exactly 0 here or in
     * longitude makes onCreate finish the activity.
     */
    double latitude;
    /**
     * Most recent fix accepted by the location listener; null until one arrives, and the locate
     * button starts a new request only while it is still null.
     */
    private AMapLocation lastLocation;
    private AMapLocationListener locationListener;
    TextView titleView;
    /**
     * Created lazily by showTargetMarker and reused; the locate button hides it and a tap on the
     * title or address shows it again.
     */
    private Marker targetMarker;
    private ImageView locateButton;
    private MapView mapView;
    private Marker myLocationMarker;
    private ImageView zoomButton;
    double longitude;
    private View.OnClickListener clickListener;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = new AMapLocationClientOption();
    private UiSettings uiSettings;
    String title;
    /**
     * Zoom used by every moveCamera call; it starts at 15 and is overwritten with the map's zoom
     * after each finished camera move, so recentering keeps whatever zoom the user last chose.
     */
    private float zoomLevel = 15;
    /**
     * Set to true by the locate button and never cleared in this class; while it is true, each new
     * fix also moves the camera.
     */
    boolean followLocation = false;

    /**
     * Requires lastLocation to be non-null. The own-position marker always moves to the last fix,
     * but the camera recenters on it only while following is on.
     */
    private void updateLocationViews() {
        PoiWrapper item = new PoiWrapper(0, PoiConverter.fromLocation(lastLocation));
        if (followLocation) {
            moveCamera(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
        showMyLocationMarker(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * Builds a new option object with high-accuracy mode followed by a chain of numeric and flag
     * settings; initLocationClient applies it once, when it creates the client.
     */
    private AMapLocationClientOption createLocationOption() {
        // Initialize AMapLocationClientOption object
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.a(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.a(false);
        mOption.a(30000L);
        mOption.b(2000L);
        mOption.c(false);
        mOption.d(false);
        mOption.e(false);
        // This call is static, so it is made on the option class itself rather than on mOption.
        AMapLocationClientOption.a(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.f(false);
        mOption.g(true);
        mOption.b(true);
        return mOption;
    }

    private void initListeners() {
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            // Fires after each camera move ends, whether the move came from code or a gesture; it
            // swaps the locate icon back to ic_locate and stores the zoom for later moveCamera
            // calls.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                if(cameraPosition!=null) {
                    locateButton.setImageResource(R.drawable.ic_locate);
                    zoomLevel = cameraPosition.zoom;
                }
            }
        });

        locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    try {
                        // stopLocation runs first for every non-null callback, and any exception
                        // in the steps below is logged and swallowed, so a failure while saving or
                        // drawing does not escape the listener.
                        stopLocation();
                        // Only a fix for which j() returns 0 is recorded, stored and drawn; any
                        // other fix is dropped after the stop.
                        if (amapLocation.j() == 0) {
                            GeoPoint point = new GeoPoint();
                            point.setLatitude(amapLocation.getLatitude());
                            point.setLongitude(amapLocation.getLongitude());
                            point.setTimestamp(System.currentTimeMillis());
                            // The point is stamped with the device's current time rather than a
                            // time taken from the fix, and it goes to addPage before lastLocation
                            // is replaced.
                            addPage(point);
                            lastLocation = amapLocation;
                            // The whole location is persisted as JSON under the key locationInfo.
                            AppPreferences.setString("locationInfo", JsonUtils.toJson(lastLocation));
                            updateLocationViews();
                        }
                    } catch (Exception ignore) {
                        AppLogs.logException(ignore);
                    }
                }
            }
        };
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backButton:
                        finish();
                        break;
                    // Title and address taps recenter on the intent's coordinates at the current
                    // zoom and show the target marker again.
                    case R.id.addressView:
                    case R.id.titleView:
                        moveCamera(latitude, longitude);
                        showTargetMarker(latitude, longitude);
                        break;
                    // Turns on following, switches to the green icon and hides the target marker;
                    // with no earlier fix it starts a request, otherwise it redraws the cached fix
                    // at once.
                    case R.id.locate_imageview:
                        followLocation = true;
                        locateButton.setImageResource(R.drawable.ic_locate_green);
                        if(targetMarker!=null)targetMarker.setVisible(false);
                        if(lastLocation==null)
                            startLocation();
                        else updateLocationViews();
                        break;
                }
            }
        };

        backButton.setOnClickListener(clickListener);
        zoomButton.setOnClickListener(clickListener);
        locateButton.setOnClickListener(clickListener);
        addressView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
    }

    /**
     * Creates the client only once and with the application context; it registers
     * locationListener, so initListeners must already have run, which onCreate ensures.
     */
    private void initLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.a(createLocationOption());
            locationClient.a(locationListener);
        }
    }

    private void initViews() {
        mapView = findViewById(R.id.map_view);
        backButton = findViewById(R.id.backButton);
        zoomButton = findViewById(R.id.moreButton);
        zoomButton = findViewById(R.id.zoom_imageview);
        locateButton = findViewById(R.id.locate_imageview);
        titleView = findViewById(R.id.titleView);
        addressView = findViewById(R.id.addressView);
    }

    private void stopLocation() {
        // Stop the aMap_location.
        if (locationClient != null) {
            locationClient.c();
        }
    }

    /**
     * Used by the locate button and by the permission callback; it makes sure the client exists
     * before making the two client calls.
     */
    public void startLocation() {
        initLocationClient();
        // Set aMap_location mode and start aMap_location.
        locationClient.a(locationOption);
        locationClient.b();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDefaultColor(this);

        latitude = readCoordinate("latitude");
        longitude = readCoordinate("longitude");
        title = getIntent().getStringExtra("title");
        address = getIntent().getStringExtra("address");
        // Coordinates are checked before any layout is set. For example, a latitude extra of "abc"
        // becomes 0 in readCoordinate, so the error message is shown and the activity finishes
        // without building the map.
        if (latitude == 0 || longitude == 0) {
            Dialogs.showMessage(this, R.string.sysError);
            this.finish();
        } else {
            setContentView(R.layout.activity_map_location_show);
            initViews();
            initMap(savedInstanceState);
            initListeners();
            // If every location permission is already granted, no request starts here, so the own
            // position appears only after the locate button is tapped; otherwise locating starts
            // whenever the request's callback fires, whatever its arguments.
            PermissionRequest pr = PermissionRequest.create(MapLocationShow.this);
            pr.withLocationMessage();
            if (!pr.hasAllPermissions()) {
                pr.setCallback(new TripleCallback() {
                    @Override
                    public void onTriple(int key, Object param1, Object param2, Object param3) {
                        startLocation();
                    }
                });
                pr.requestNow();
            }
            // The Handler is created on the main thread, so the runnable runs there 500 ms later.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    moveCamera(latitude, longitude);
                    showTargetMarker(latitude, longitude);
                }
            }, 500);
        }
    }

    /** A coordinate given as a number, or as the text that an open_map link's query carries. */
    private double readCoordinate(String key) {
        // Missing extras or a missing key give 0, the same value onCreate rejects; a string
        // "31.23" parses to 31.23, while "31,23" throws and also yields 0.
        Object value = getIntent().getExtras() == null ? null : getIntent().getExtras().get(key);
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Location stops before the map and client are released; the two release steps are each
        // wrapped, so a failure in the map teardown does not skip the client call.
        super.onDestroy();
        stopLocation();
        try {
            if (mapView != null)
                mapView.onDestroy();
        } catch (Exception e) {
        }

        try {
            if (locationClient != null) locationClient.a();
        } catch (Exception e) {
        }
    }

    /**
     * The map view must receive the activity's pause and resume calls; mapView is only assigned
     * when onCreate did not finish early.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * Adds the marker with the ic_loc icon on first use and afterwards only moves it, making it
     * visible again if the locate button hid it.
     */
    private void showTargetMarker(double latitude, double longitude) {
        if (targetMarker == null) {
            targetMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_loc))
                    .visible(true));
        }
        targetMarker.setPosition(new LatLng(latitude, longitude));
        if (!targetMarker.isVisible())
            targetMarker.setVisible(true);
    }

    /**
     * Uses the same lazy pattern for the device-position marker, which this class never hides.
     */
    private void showMyLocationMarker(double latitude, double longitude) {
        if (myLocationMarker == null) {
            myLocationMarker = aMap.addMarker(new MarkerOptions()
                    .position(new LatLng(latitude, longitude))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_blue_small))
                    .visible(true));
        }
        myLocationMarker.setPosition(new LatLng(latitude, longitude));
    }

    /**
     * mapView.onCreate must receive the saved state before getMap is called. The built-in zoom
     * controls, my-location button and my-location layer are switched off; the screen uses its own
     * locate button and markers instead.
     */
    private void initMap(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();

        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);

        aMap.setMyLocationEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));

        // Each view keeps its layout text when its extra is null or empty.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if(!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        }
    }

    /**
     * Does nothing before initMap has set aMap; otherwise it jumps, without animation, to the
     * point at the stored zoomLevel.
     */
    private void moveCamera(double latitude, double longitude) {
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
        }
    }

    /**
     * Starts a new TaskQueue for this point. When its task completes, the consumer calls
     * RecordApi.loadWithParam and casts the returned tag to Boolean; if that is false, it queues
     * an order task for the same point with TaskManager.
     */
    private void addPage(GeoPoint point) {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                boolean success = (Boolean) RecordApi.loadWithParam(point).getTag();
                if (!success) {
                    TaskManager.getInstance().addTask(TaskFactory.createOrderTask(point));
                }
            }
        });
        queue.start();
    }
}
