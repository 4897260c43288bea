// Stand-in for the location SDK's client. The device position comes from the setting
// amap.location (system property) or AMAP_LOCATION (environment) as "latitude,longitude"; the
// address is that of the nearest place in the map stand-in's PlaceList. With no setting, or one
// that does not parse, the fix fails with error code 4. b() starts, c() stops, a() releases; each fix reaches
// the listener on the main thread, once or every interval as the option asks.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PlaceList;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, Math.max(1000L, option.interval));
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void a(AMapLocationClientOption option) {
        setLocationOption(option);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void a(AMapLocationListener listener) {
        setLocationListener(listener);
    }

    /** Starts locating. */
    public void b() {
        handler.removeCallbacks(fix);
        started = true;
        handler.post(fix);
    }

    /** Stops locating. */
    public void c() {
        started = false;
        handler.removeCallbacks(fix);
    }

    /** Releases the client; it answers nothing afterwards. */
    public void a() {
        c();
        listener = null;
    }

    static AMapLocation locate() {
        AMapLocation location = new AMapLocation();
        String setting = System.getProperty("amap.location", System.getenv("AMAP_LOCATION"));
        try {
            String[] parts = setting.split(",");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
        } catch (Exception e) {
            location.setErrorCode(4);
            location.setErrorInfo("no position: set amap.location to \"latitude,longitude\"");
            return location;
        }
        String[] p = PlaceList.nearest(location.getLatitude(), location.getLongitude());
        if (p != null) {
            location.setPlaceId(p[0]);
            location.setPoiName(p[1]);
            location.setProvince(p[2]);
            location.setCity(p[3]);
            location.setDistrict(p[4]);
            location.setStreet(p[5]);
            location.setAddress(p[5]);
            location.setCityCode(p[8]);
            location.setAdCode(p[9]);
        }
        return location;
    }
}
