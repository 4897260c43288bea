/*
 * Keeps the device's saved position fresh by running the AMap client one fix at a time and
 * chaining the next attempt through retryHandler message 0. requestLocation checks login, any fix
 * in progress and the age of the stored fix. resolveLocationState then starts the client directly
 * or goes through the permission check, which records its outcome in DistanceUtil's mode. The
 * listener stops the client after each fix, saves it to LocationStore, uploads it when no fix is
 * stored or it lies at least 50 km away, and schedules the next request. Failed fixes set the
 * error flag and retry up to three times with growing delays.
 */
package com.torleto.client.platform.location;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.core.AppContext;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.torleto.client.api.RecordApi;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.storage.LocationStore;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;

public class LocationService {
    private AMapLocationClient locationClient;
    /**
     * Default-constructed; this is the option set on the client right before each start, after
     * initLocationClient has set the one from createClientOption.
     */
    private AMapLocationClientOption clientOption = new AMapLocationClientOption();
    /**
     * Set when the client is started and cleared only when the listener receives a non-null
     * location; while it is set, requestLocation returns at once.
     */
    private boolean isLocating = false;

    private static LocationService sInstance = null;
    private boolean hasLocationError = false;

    /**
     * Lazily creates the one shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized LocationService getInstance() {
        if (sInstance == null) {
            sInstance = new LocationService();
        }
        return sInstance;
    }

    /**
     * Six minutes: both the age a stored fix must exceed before a new one is taken and the wait
     * before the next scheduled request.
     */
    private long refreshIntervalMs = 360000;// 定位刷新间隔
    private int retryCount = 0;
    /**
     * Indexed by retryCount: the first failure waits 10000 ms, the second 20000, the third 30000.
     */
    int[] retryDelays = new int[] {10000, 20000, 30000};
    /**
     * Snapshot of DistanceUtil's mode taken by resolveLocationState; checkAndStartLocation does
     * nothing when it is 1.
     */
    int cachedState = 0;

    /**
     * Builds the client and registers the listener only once; later calls keep the existing client
     * and listener.
     */
    private void initLocationClient() {
        if (locationClient == null) {
            locationClient = new AMapLocationClient(AppContext.getApplication());
            // 设置定位参数
            locationClient.setLocationOption(createClientOption());
            // 设置定位监听
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    if (amapLocation != null) {
                        try {
                            // Stopping on every callback makes each start deliver one handled fix,
                            // and clearing isLocating lets the next requestLocation start the
                            // client again.
                            stopLocation(); // 停止定位
                            isLocating = false;
                            if (amapLocation.j() == 0) { // 定位成功
                                hasLocationError = false;
                                retryCount = 0;
                                GeoPoint gp = new GeoPoint();
                                gp.setLatitude(amapLocation.getLatitude());
                                gp.setLongitude(amapLocation.getLongitude());
                                gp.setTimestamp(System.currentTimeMillis());

                                // The stored fix is read before saveLocation below overwrites it.
                                // A stored fix 30 km away means no upload and only a scheduled
                                // request; one 60 km away, or no stored fix, is uploaded and
                                // uploadLocation schedules the next request.
                                if (hasCachedLocation()) {
                                    GeoPoint last = LocationStore.loadLocation();
                                    if (DistanceUtil.distanceKm(gp.getLatitude(), gp.getLongitude(),
                                                                last.getLatitude(),
                                                                last.getLongitude()) >= 50.0) {
                                        uploadLocation(gp);
                                    } else {
                                        // Removing pending message 0 first keeps at most one
                                        // request queued on the handler.
                                        retryHandler.removeMessages(0);
                                        retryHandler.sendMessageDelayed(
                                                retryHandler.obtainMessage(0), refreshIntervalMs);
                                    }// 上报服务器信息
                                } else {
                                    uploadLocation(gp);
                                }
                                // Saved whether or not it was uploaded, so requestLocation
                                // measures the six-minute interval from this fix.
                                LocationStore.saveLocation(gp, amapLocation.w());
                                // firstFix is an instance field, so this event goes out once for
                                // the life of the singleton.
                                if (firstFix) {// 第一次定位
                                    firstFix = false;
                                    Intent data = new Intent();
                                    data.putExtra("nofince", 168);
                                    EventBus.getInstance().send(190, data);
                                }
                            } else {
                                if (amapLocation.j() == 12) {
                                    // 发通知
                                    Intent data = new Intent();
                                    data.putExtra("nofince", 170);
                                    EventBus.getInstance().send(190, data);
                                }
                                // 定位失败,设置标记hasLocationError，延时重新定位
                                hasLocationError = true;
                                AppLogs.log(
                                        5,
                                        "AmapError",
                                        "location Error, ErrCode:"
                                                + amapLocation.j() + ", errInfo:"
                                                + amapLocation.k());
                                // Failures with retryCount 0, 1 and 2 schedule retries and
                                // increment it. The fourth consecutive failure resets it to 0 and
                                // schedules nothing. A success resets retryCount.
                                if (retryCount <= 3) {
                                    if (retryCount == 3) {
                                        retryCount = 0;
                                    } else {
                                        retryHandler.removeMessages(0);
                                        retryHandler.sendMessageDelayed(
                                                retryHandler.obtainMessage(0),
                                                retryDelays[retryCount]);
                                        retryCount++;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions from the handling above are logged and not rethrown to
                            // the client.
                            AppLogs.logException(e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Message 0 is the only one acted on; it re-enters requestLocation, which repeats the login,
     * in-progress and age checks before locating.
     */
    Handler retryHandler = new Handler() {// 重试
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                requestLocation();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads LocationStore on each call; a stored point counts only when it is non-null, neither
     * coordinate equals 200.0 and its timestamp is non-zero.
     */
    private boolean hasCachedLocation() {
        GeoPoint point = LocationStore.loadLocation();
        return (point != null &&
                point.getLatitude() != 200.0 &&
                point.getLongitude() != 200.0 &&
                point.getTimestamp() != 0);
    }

    /**
     * With all permissions, records mode 1 and starts the client as resolveLocationState does.
     * Otherwise it sends event 190 and asks for permission; the callback only stores mode 1 for
     * code 1 or 2 for anything else and starts nothing, so a later requestLocation picks up the
     * new mode.
     */
    private void checkAndStartLocation() {// 检查和开启定位
        if (cachedState != 1) {
            PermissionRequest request = PermissionRequest.create(
                    AppContext.getApplication());
            request.withLocationMessage();
            if (request.hasAllPermissions()) { // 权限检查通过，初始化定位client，设置定位参数，启动定位
                DistanceUtil.setMode(1);
                initLocationClient();
                locationClient.setLocationOption(clientOption);
                locationClient.b();
                isLocating = true;
            } else { // 权限检查没通过，发通知并请求定位权限
                Intent data = new Intent();
                data.putExtra("nofince", 170);
                EventBus.getInstance().send(190, data);
                request.setCallback(new TripleCallback() {
                    @Override
                    public void onTriple(int code, Object obj, Object obj2,
                                         Object obj3) {
                        if (code == 1)
                            DistanceUtil
                                    .setMode(1);
                        else
                            DistanceUtil
                                    .setMode(2);
                    }
                });
                request.requestNow();
            }
        }
    }

    /**
     * Mode 0 or 2 goes through the permission check; mode 1 starts the client without checking
     * permissions again.
     */
    private void resolveLocationState() {// 确定定位状态
        cachedState = DistanceUtil.getMode();
        if (cachedState == 2 ||
                cachedState == 0) {
            checkAndStartLocation();
        } else {
            // 初始化定位client，设置定位参数，启动定位
            initLocationClient();
            locationClient.setLocationOption(clientOption);
            locationClient.b();
            isLocating = true;
        }
    }

    private boolean firstFix = true;

    /**
     * Built once, when the client is created. setLocationProtocol is a static call, so it is not
     * tied to the option object returned here.
     */
    private AMapLocationClientOption createClientOption() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
        option.a(false);
        option.a(30000L);
        option.b(2000L);
        option.c(true);
        option.d(false);
        option.e(false);
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);// 设置定位协议为HTTP
        option.f(false);
        option.g(true);
        option.b(true);
        return option;
    }

    /**
     * Leaves isLocating unchanged; only the listener clears it.
     */
    public void stopLocation() {// 停止定位方法
        if (locationClient != null) {
            locationClient.c();
        }
    }

    public void requestLocation() {// 请求定位
        // 有缓存位置且距上次定位超过refreshIntervalMs时重新定位，否则延时到间隔届满再定位
        if (!UserSession.requireLogin(
                AppContext.getApplication(), true, false, 2)) {
            // A user who is not logged in gets no location and no scheduled request, so the
            // refresh chain stops here until something calls requestLocation again.
            return;
        }
        // Nothing is scheduled on this path; a fix already in progress is finished by the
        // listener.
        if (isLocating) {
            return;
        }
        if (hasCachedLocation()) {
            GeoPoint point = LocationStore.loadLocation();
            if (point.getTimestamp() != 0 &&
                    (System.currentTimeMillis() - point.getTimestamp()) > refreshIntervalMs) {
                resolveLocationState();
            } else {
                // Waits out the rest of the interval: a fix 100000 ms old gives 360000 - 100000 =
                // 260000 ms.
                long delay = refreshIntervalMs - (System.currentTimeMillis() - point.getTimestamp());
                retryHandler.removeMessages(0);
                retryHandler.sendMessageDelayed(retryHandler.obtainMessage(0),
                                                delay);
            }
        } else {
            resolveLocationState();
        }
    }

    /**
     * Runs the upload from a TaskQueue consumer. A false tag from RecordApi hands the point to
     * TaskManager as an order task; either way the next request is then scheduled.
     */
    private void uploadLocation(final GeoPoint point) {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task paramTask) {
                Boolean result = (Boolean) RecordApi.loadWithParam(point).getTag();
                if (!result) {// 结果为false时交给任务管理器
                    TaskManager.getInstance().addTask(TaskFactory.createOrderTask(point));
                }
                // The next refresh after an uploaded fix is scheduled here. A fix that is not
                // uploaded schedules it in the location callback.
                retryHandler.removeMessages(0);
                retryHandler.sendMessageDelayed(
                        retryHandler.obtainMessage(0), refreshIntervalMs);
            }
        });
        queue.start();
    }

    /**
     * True from a failed fix until the next successful one.
     */
    public boolean hasError() {
        return hasLocationError;
    }
}
