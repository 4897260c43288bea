package com.torleto.client.ui.activity.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.PoiItem;
import com.torleto.client.R;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The map pages as the app's tags open them: search a place and pick it; show a place a link names. */
@RunWith(RobolectricTestRunner.class)
public class MapPagesTest {

    @Test
    public void searchedPlaceIsPickedAndReturned() {
        Activity host = Robolectric.setupActivity(Activity.class);
        TagNavigator.openTag(host, ServerTag.open_location_select, null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(182, started.requestCode);
        assertEquals(MapLocationSearch.class.getName(), started.intent.getComponent().getClassName());

        MapLocationSearch page = Robolectric.buildActivity(MapLocationSearch.class, started.intent).setup().get();
        ((EditText) page.findViewById(R.id.edit)).setText("广州");
        ShadowLooper.idleMainLooper();
        RecyclerView list = page.findViewById(R.id.location_search);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        PoiItem picked = shadowOf(page).getResultIntent().getParcelableExtra("");
        assertEquals("广州火车站", picked.f());
    }

    @Test
    public void linkedPlaceIsShown() {
        Activity host = Robolectric.setupActivity(Activity.class);
        assertTrue(TagNavigator.openUrl(host,
                "doutui://open_map?latitude=23.1064&longitude=113.3245&title=Tower&address=Yuejiang", true, null));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MapLocationShow.class.getName(), started.getComponent().getClassName());

        MapLocationShow page = Robolectric.buildActivity(MapLocationShow.class, started).setup().get();
        assertFalse(page.isFinishing());
        assertEquals(23.1064, page.latitude, 1e-9);
        assertEquals(113.3245, page.longitude, 1e-9);
        assertEquals("Tower", ((TextView) page.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Yuejiang", ((TextView) page.findViewById(R.id.addressView)).getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals("Permission needed", ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_title)).getText().toString());
    }
}
