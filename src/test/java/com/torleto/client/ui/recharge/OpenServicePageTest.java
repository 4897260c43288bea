package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.activity.UiMemberRecharge;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.ui.page.home.HomePageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The wallet (open services) page as the own page's wallet row opens it: the user's services from the server, a service's purchase and the more menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenServicePageTest extends ServerTestSupport {
    /** The wallet page, opened from the launcher through the own page's wallet row. */
    static Activity openWallet(ServerTestSupport test) throws Exception {
        Activity me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(test.server));
        Activity wallet = HomePageTest.pressRow(me, R.string.user_profile_wallet);
        assertNotNull(wallet);
        return wallet;
    }

    /** Draws the activity to target/screens/NAME.png. */
    public static void snap(Activity page, String name) throws Exception {
        View root = page.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Presses a view as a user can: only one that is shown and has a size. */
    public static void press(View view) {
        assertTrue(view + " is not shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        HomeUserListTest.idle();
    }

    /**
     * The VIP purchase page that started opens: its VIP tab's plan and a payment method, refused until the
     * agreement is ticked; then the order reaches the server and, as the payment stand-in answers,
     * stays unpaid.
     */
    public static void placeVipOrder(ServerTestSupport test, Intent started, String shot) throws Exception {
        Activity vip = org.robolectric.Robolectric.buildActivity(UiMemberRecharge.class, started).setup().visible().get();
        View root = vip.getWindow().getDecorView();
        HomeUserListTest.settle(root);
        // the VIP tab (the second; the first sells SVIP)
        press(((ViewGroup) ((ViewGroup) vip.findViewById(R.id.pageTabsLayout)).getChildAt(0)).getChildAt(1));
        for (int i = 0; i < 20 && (HomeUserListTest.onScreen(root, R.id.recyclerView) == null
                || ((RecyclerView) HomeUserListTest.onScreen(root, R.id.recyclerView)).getChildCount() == 0); i++) {
            HomeUserListTest.settle(root);
        }
        snap(vip, shot);
        // a plan and a payment method with the agreement not ticked: the page asks for it
        press(((RecyclerView) HomeUserListTest.onScreen(root, R.id.recyclerView)).getChildAt(0).findViewById(2131296345));
        HomeUserListTest.settle(root);
        snap(vip, shot + "-pay");
        press(HomeUserListTest.onScreen(root, R.id.payTypeList).findViewById(R.id.pay_form_item_normal));
        View asked = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(com.torleto.client.ui.ViewTexts.shows(asked, vip.getString(R.string.hint_agree_vip_agrement)));
        press(asked.findViewById(R.id.dialogs_btn_ok_layout));
        press(HomeUserListTest.onScreen(root, R.id.closeButton));
        assertTrue(test.server.state.list("orders").isEmpty());
        press(HomeUserListTest.onScreen(root, R.id.agreeCheck));
        press(((RecyclerView) HomeUserListTest.onScreen(root, R.id.recyclerView)).getChildAt(0).findViewById(2131296345));
        press(HomeUserListTest.onScreen(root, R.id.payTypeList).findViewById(R.id.pay_form_item_normal));
        java.util.List<com.alibaba.fastjson.JSONObject> orders = test.server.state.list("orders");
        for (int i = 0; i < 100 && (orders.isEmpty() || !(ShadowDialog.getLatestDialog() != null
                && com.torleto.client.ui.ViewTexts.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                vip.getString(R.string.orderPayFailed_tip)))); i++) {
            HomeUserListTest.settle(root);
        }
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).getIntValue("orderType"));
        assertFalse(orders.get(0).getBooleanValue("paid"));
        assertTrue(com.torleto.client.ui.ViewTexts.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                vip.getString(R.string.orderPayFailed_tip)));
    }

    @Test
    public void walletRowListsTheServicesAndOpensOneThroughTheVipPurchase() throws Exception {
        Activity me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
        server.state.userByName("13900000001").put("profit", 300);
        Activity page = HomePageTest.pressRow(me, R.string.user_profile_wallet);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        snap(page, "wallet");
        // a title bar names the page
        assertTrue(com.torleto.client.ui.ViewTexts.shows((View) page.findViewById(R.id.backBtn).getParent(), "Wallet"));
        // each of the wallet's numbers after its caption
        assertEquals("Coins", ((TextView) ((ViewGroup) page.findViewById(R.id.totalText).getParent()).getChildAt(0)).getText().toString());
        // the earnings of 300 as the amount to pay that the page works out (at the rate 0.625)
        assertEquals(page.getString(R.string.user_open_service_price_alert2), ((TextView) ((ViewGroup) page.findViewById(R.id.payAmountText).getParent()).getChildAt(0)).getText().toString());
        assertEquals("187.5", ((TextView) page.findViewById(R.id.payAmountText)).getText().toString());
        // no ads stored for the page: the banner shows nothing
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.ad_banner)).getChildCount());
        // the server's two VIP levels (VIP, SVIP), not held yet: offered to open
        assertEquals(2, list.getChildCount());
        assertEquals("VIP 1 month", ((TextView) list.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.txtTitle).getLeft() > 0);
        press(list.getChildAt(0).findViewById(R.id.txtOpenService));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(UiMemberRecharge.class.getName(), started.getComponent().getClassName());
        placeVipOrder(this, started, "vip-purchase-from-wallet");
    }

    @Test
    public void walletAtARateAboveTheBaseShowsTheAmountToPayWithItsExtra() throws Exception {
        server.state.config.put("transRate", 0.75);
        Activity me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
        server.state.userByName("13900000001").put("profit", 300);
        Activity page = HomePageTest.pressRow(me, R.string.user_profile_wallet);
        HomeUserListTest.idle();
        // the earnings of 300 at the rate 0.75: 225, of which 37.5 above the base rate 0.625
        assertEquals("187.5", ((TextView) page.findViewById(R.id.originalPriceText)).getText().toString());
        assertEquals("225 (+37.5)", ((TextView) page.findViewById(R.id.payAmountText)).getText().toString());
    }

    @Test
    public void moreButtonsPopupListOpensTheReadDataPage() throws Exception {
        Activity page = openWallet(this);
        press(page.findViewById(R.id.moreBtn));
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
