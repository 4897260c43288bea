// Stand-in for the location SDK's request options; the stand-in client reads only the once flag
// (a(boolean)) and the interval (b(long)).
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP, HTTPS
    }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    long httpTimeOut = 30000L;
    long interval = 2000L;
    boolean needAddress = true;
    boolean mockEnable;
    boolean wifiScan;
    boolean killProcess;
    boolean locationCacheEnable = true;
    boolean sensorEnable;

    public static void setLocationProtocol(AMapLocationProtocol p) {
        protocol = p;
    }

    public static void a(AMapLocationProtocol p) {
        protocol = p;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    public AMapLocationClientOption a(AMapLocationMode mode) {
        return setLocationMode(mode);
    }

    /** Whether a single fix is asked for. */
    public AMapLocationClientOption a(boolean once) {
        onceLocation = once;
        return this;
    }

    /** Network timeout in ms. */
    public AMapLocationClientOption a(long timeout) {
        httpTimeOut = timeout;
        return this;
    }

    /** Interval between fixes in ms. */
    public AMapLocationClientOption b(long interval) {
        this.interval = interval;
        return this;
    }

    public AMapLocationClientOption c(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public AMapLocationClientOption d(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public AMapLocationClientOption e(boolean wifiScan) {
        this.wifiScan = wifiScan;
        return this;
    }

    public AMapLocationClientOption f(boolean killProcess) {
        this.killProcess = killProcess;
        return this;
    }

    public AMapLocationClientOption g(boolean cacheEnable) {
        locationCacheEnable = cacheEnable;
        return this;
    }

    public AMapLocationClientOption b(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
        return this;
    }
}
