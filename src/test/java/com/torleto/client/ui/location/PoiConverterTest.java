package com.torleto.client.ui.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.PoiItem;
import com.torleto.client.entity.location.PoiWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** A position fix becomes the place that the map pages show and pick. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PoiConverterTest {
    private AMapLocation fix;

    @After
    public void clearSetting() {
        System.clearProperty("amap.location");
    }

    private AMapLocation locate() {
        AMapLocationClient client = new AMapLocationClient(RuntimeEnvironment.getApplication());
        client.a(new AMapLocationClientOption().a(true));
        client.a(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                fix = location;
            }
        });
        client.b();
        shadowOf(Looper.getMainLooper()).idle();
        return fix;
    }

    @Test
    public void fixOnTheBundBecomesAPlaceWithItsFullAddress() {
        System.setProperty("amap.location", "31.2401,121.4901");
        AMapLocation location = locate();
        assertEquals(0, location.j());

        PoiItem item = PoiConverter.fromLocation(location);
        PoiWrapper wrapper = new PoiWrapper(0, item);
        assertEquals("外滩", wrapper.getName());
        assertEquals("上海市上海市黄浦区中山东一路", wrapper.getAddress());
        assertEquals(31.2401, item.c().a(), 1e-9);
    }

    @Test
    public void fixWithoutNamesGetsThePlaceholderTitle() {
        AMapLocation location = locate();
        assertNotNull(location);
        // No position set: the fix fails and carries no names.
        assertEquals(4, location.j());
        assertEquals("[位置]", PoiConverter.fromLocation(location).f());
        assertNull(PoiConverter.fromLocation(null));
    }
}
