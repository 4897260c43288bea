package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ui.activity.UiMemberRecharge;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Open services: the page lists the user's services from the server, and a service's button opens its purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenServicePageTest extends PaidPagesTestSupport {
    @Test
    public void pageListsTheServicesAndOpensOneThroughTheVipPurchase() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserGift,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // no ads stored for the page: the banner shows nothing
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.ad_banner)).getChildCount());
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // the server's one VIP level, not held yet: offered to open
        assertEquals(1, list.getChildCount());
        assertEquals("VIP 1 month", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        TextView open = list.getChildAt(0).findViewById(R.id.txtOpenService);
        assertEquals(View.VISIBLE, open.getVisibility());

        open.performClick();
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UiMemberRecharge.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void moreButtonsPopupListOpensTheReadDataPage() throws Exception {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserGift,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.moreBtn).performClick();
        ShadowLooper.idleMainLooper();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        ListView rows = popup.findViewById(R.id.list);
        // the two options and the cancel row, with the options' own text
        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.read_my_data_title),
                ((TextView) first.findViewById(R.id.tip)).getText().toString());

        rows.performItemClick(first, 0, 0);
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(8, started.getIntExtra("nofince", -1));
        assertFalse(popup.isShowing());
    }
}
