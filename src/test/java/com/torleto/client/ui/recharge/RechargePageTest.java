package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torleto.client.ui.ViewTexts.shows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import appserver.endpoints.AdEndpoints;
import appserver.endpoints.PaymentEndpoints;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.SignedInPageTestSupport;
import com.torleto.client.ui.adapter.viewHolder.RechargeGoodsViewHolder;
import com.torleto.client.ui.page.home.HomePageTest;
import com.torleto.client.widget.layout.PayTypeSelectList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The recharge page as the own page's gold button opens it: goods, each pay way leaving its order unpaid, a paid answer, the ad banner. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RechargePageTest extends ServerTestSupport {
    private JSONObject user;

    /** The recharge page, from the launcher through the own page's gold button, its goods loaded. */
    private Activity openRechargePage() throws Exception {
        Activity me = HomePageTest.openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
        user = server.state.userByName("13900000001");
        OpenServicePageTest.press(me.findViewById(R.id.seekBtn));
        Intent open = shadowOf(me).getNextStartedActivity();
        assertNotNull(open);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(type, open).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        SignedInPageTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0);
        OpenServicePageTest.press(page.findViewById(R.id.text_money)); // lays the page out
        return page;
    }

    /** Chooses the goods row and presses the pay type row (0 Alipay, 1 WeChat, 2 bank card) as shown. */
    public static void pay(Activity page, int goods, int way) {
        RecyclerView list = page.findViewById(R.id.recyclerView);
        OpenServicePageTest.press(((RechargeGoodsViewHolder) list.getChildViewHolder(list.getChildAt(goods))).rootLayout);
        PayTypeSelectList payTypes = page.findViewById(R.id.pay_type_selector);
        OpenServicePageTest.press(payTypes.getChildAt(way).findViewById(R.id.pay_form_item_normal));
    }

    private static Dialog waitForDialog(String text) throws Exception {
        Dialog[] shown = new Dialog[1];
        SignedInPageTestSupport.waitFor(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null
                && shown[0].isShowing() && shows(shown[0].getWindow().getDecorView(), text));
        assertTrue(text, shows(shown[0].getWindow().getDecorView(), text));
        return shown[0];
    }

    @Test
    public void eachPayWayLeavesItsOrderUnpaid() throws Exception {
        Activity page = openRechargePage();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertTrue(shows(list.getChildAt(0), "60 coins") && shows(list.getChildAt(1), "300 coins"));
        OpenServicePageTest.snap(page, "recharge");
        List<JSONObject> orders = server.state.list("orders");

        // Alipay: the cashier answers unpaid
        pay(page, 1, 0);
        OpenServicePageTest.snap(page, "recharge-pay");
        waitForDialog(page.getString(R.string.text_payment_failed)).dismiss();
        // WeChat: the WeChat app answers with the user's cancel
        pay(page, 0, 1);
        SignedInPageTestSupport.waitFor(() -> orders.size() == 2);
        Intent wx = shadowOf(page.getApplication()).getNextStartedActivity();
        assertNotNull(wx);
        Robolectric.buildActivity((Class<? extends Activity>) Class.forName(wx.getComponent().getClassName()).asSubclass(Activity.class), wx).setup();
        waitForDialog(page.getString(2131690596)).dismiss();
        // bank card: the order is made; the server's answer holds no UnionPay data, so no payment starts
        pay(page, 0, 2);
        SignedInPageTestSupport.waitFor(() -> orders.size() == 3);

        assertEquals(3, orders.size());
        assertEquals(2, orders.get(0).getIntValue("payType"));
        assertEquals(3, orders.get(1).getIntValue("payType"));
        assertEquals(4, orders.get(2).getIntValue("payType"));
        for (JSONObject order : orders)
            assertFalse(order.getBooleanValue("paid"));
        assertEquals(1.0, user.getDoubleValue("score"), 0.0); // the day's sign-in only
    }

    @Test
    public void aPaidAnswerCreditsTheBalanceOnce() throws Exception {
        Activity page = openRechargePage();
        PayTask.setAnswer("9000"); // the test plays a paid Alipay cashier
        pay(page, 0, 0);
        List<JSONObject> orders = server.state.list("orders");
        SignedInPageTestSupport.waitFor(() -> orders.size() == 1);
        assertEquals(1, orders.size());
        // the payment service's notice to the server (not rebuilt): the order's 60 coins are credited once
        assertTrue(PaymentEndpoints.markPaid(server, orders.get(0).getLongValue("id")));
        assertFalse(PaymentEndpoints.markPaid(server, orders.get(0).getLongValue("id")));

        // the paid answer says the coins are added; the server holds them (and the day's sign-in coin)
        waitForDialog(page.getString(R.string.text_token_added));
        assertEquals(61.0, user.getDoubleValue("score"), 0.0);
    }

    @Test
    public void theRechargeBannerShowsTheAdsLoadedAtLogin() throws Exception {
        JSONObject banner = new JSONObject();
        banner.put("version", 1);
        banner.put("model", "banner");
        JSONArray items = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("id", "7");
        item.put("url", "http://127.0.0.1/ad7.png");
        item.put("link", "");
        item.put("height", 120);
        item.put("status", 1);
        items.add(item);
        banner.put("list", items);
        AdEndpoints.placeAd(server, "tRechargeBanner", banner);

        Activity page = openRechargePage();
        ViewGroup adArea = page.findViewById(R.id.advertise);
        SignedInPageTestSupport.waitFor(() -> adArea.getChildCount() == 1);
        assertEquals(1, adArea.getChildCount());
        assertTrue(adArea.getHeight() > 0);
    }
}
