package com.torleto.client.platform.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.location.GeoPoint;
import com.torleto.client.storage.LocationStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The device position (amap.location) is taken, stored and reported to the server. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest extends ServerTestSupport {
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        System.setProperty("amap.location", "30.2741,120.1551");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        user = server.state.addUser("13800000162", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "13800000162";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 0;
    }

    @After
    public void tearDown() {
        System.clearProperty("amap.location");
        UserSession.setSession(0L, null, null);
    }

    @Test
    public void positionIsStoredAndSent() {
        LocationService.getInstance().requestLocation();
        long until = System.currentTimeMillis() + 10000;
        while (!user.containsKey("lo") && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(50);
        }
        assertEquals(30.2741, user.getDoubleValue("la"), 1e-6);
        assertEquals(120.1551, user.getDoubleValue("lo"), 1e-6);
        GeoPoint stored = LocationStore.loadLocation();
        assertEquals(30.2741, stored.getLatitude(), 1e-6);
        assertTrue(stored.getTimestamp() > 0);
        // Hangzhou to Shanghai, about 165 km.
        double km = DistanceUtil.distanceKm(stored.getLatitude(), stored.getLongitude(), 31.2304, 121.4737);
        assertTrue(String.valueOf(km), km > 150 && km < 180);
    }
}
