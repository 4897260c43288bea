package com.torleto.client.ui.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppContext;
import com.torleto.client.R;
import com.torleto.client.list.RangeFilter;
import com.torleto.client.storage.CityDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Choosing a city from the region list: province, then city, returned as the picked path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CitySelectTest {

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
    }

    private static void tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text_1)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void provinceThenCityIsReturned() {
        ActivityController<CitySelect> c = Robolectric.buildActivity(CitySelect.class,
                new Intent().putExtra("path", 2)).setup();
        CitySelect page = c.get();
        ListView list = page.findViewById(R.id.city_list);
        assertEquals(6, list.getAdapter().getCount());
        tap(list, "浙江");
        assertEquals(2, list.getAdapter().getCount());
        tap(list, "杭州");
        assertTrue(page.isFinishing());
        Intent data = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("浙江-杭州", data.getStringExtra("city"));
        assertEquals(200L, data.getLongExtra("id", 0));
        assertEquals(Arrays.asList("12", "200"), data.getStringArrayListExtra("idPath"));
    }

    @Test
    public void backFromCityShowsTheProvincesCities() {
        ActivityController<CitySelect> c = Robolectric.buildActivity(CitySelect.class).setup();
        CitySelect page = c.get();
        ListView list = page.findViewById(R.id.city_list);
        tap(list, "广东");
        tap(list, "广州");
        assertEquals(2, list.getAdapter().getCount());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, list.getAdapter().getCount());
        tap(list, "深圳");
        assertTrue(page.isFinishing());
        assertEquals("广东-深圳", shadowOf(page).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void namesAndParentsAreLookedUp() {
        RangeFilter city = CityDao.findByName("深");
        assertEquals(301L, city.id);
        assertEquals("广东", CityDao.getParentName(city.id));
        // regions under 34 and 35 get no parent name; a name with a quote does not break the query
        assertEquals("", CityDao.getParentName(3600));
        assertEquals(null, CityDao.findByName("x' or '1'='1"));
    }
}
