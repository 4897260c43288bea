package com.torleto.client.ui.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torleto.client.ui.ViewTexts.shows;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import appserver.endpoints.AdEndpoints;
import appserver.endpoints.PaymentEndpoints;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.storage.StatsDao;
import com.torleto.client.task.timed.TimedTaskRunner;
import com.torleto.client.ui.adapter.viewHolder.RechargeGoodsViewHolder;
import com.torleto.client.uiBase.activity.EntityActivity;
import com.torleto.client.widget.layout.PayTypeSelectList;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The recharge page: goods, pay type list and an order the billing stand-in leaves unpaid; its ad banner after a login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class RechargePageTest extends SignedInPageTestSupport {
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = server.state.user(logIn("13800000061"));
    }

    @Test
    public void anUnpaidRechargeOrderLeavesTheBalanceAndSaysSo() throws Exception {
        EntityActivity page = PaidPagesTestSupport.openRechargePage();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        ShadowLooper.idleMainLooper();
        OpenServicePageTest.snap(page, "recharge");
        OpenServicePageTest.press(((RechargeGoodsViewHolder) list.getChildViewHolder(list.getChildAt(0))).rootLayout);
        OpenServicePageTest.snap(page, "recharge-pay");

        // the goods' pay gateways 2, 3 and 4 make the pay type list; the first row is Alipay (2)
        PayTypeSelectList payTypes = page.findViewById(R.id.pay_type_selector);
        assertEquals(3, payTypes.getChildCount());
        payTypes.getChildAt(0).findViewById(R.id.pay_form_item_normal).performClick();

        List<JSONObject> orders = server.state.list("orders");
        Dialog shown = null;
        for (int i = 0; i < 100 && (shown == null || !shows(shown.getWindow().getDecorView(), page.getString(R.string.text_payment_failed))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = ShadowDialog.getLatestDialog();
        }
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).getIntValue("payType"));
        assertFalse(orders.get(0).getBooleanValue("paid"));
        assertTrue(shows(shown.getWindow().getDecorView(), page.getString(R.string.text_payment_failed)));
        assertEquals(0.0, user.getDoubleValue("score"), 0.0);
    }

    @Test
    public void aPaidAnswerCreditsTheBalance() throws Exception {
        EntityActivity page = PaidPagesTestSupport.openRechargePage();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        ((RechargeGoodsViewHolder) list.getChildViewHolder(list.getChildAt(0))).rootLayout.performClick();
        PayTask.setAnswer("9000"); // the test plays a paid Alipay cashier
        ((PayTypeSelectList) page.findViewById(R.id.pay_type_selector)).getChildAt(0)
                .findViewById(R.id.pay_form_item_normal).performClick();

        List<JSONObject> orders = server.state.list("orders");
        for (int i = 0; i < 100 && orders.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, orders.size());
        // the payment service's notice to the server (not rebuilt): the order's 60 coins are credited once
        assertTrue(PaymentEndpoints.markPaid(server, orders.get(0).getLongValue("id")));
        assertFalse(PaymentEndpoints.markPaid(server, orders.get(0).getLongValue("id")));

        // the paid answer refreshes the stored wallet from the server and says the coins are added
        Dialog shown = null;
        for (int i = 0; i < 100 && (StatsDao.getData2() != 60.0
                || shown == null || !shows(shown.getWindow().getDecorView(), page.getString(R.string.text_token_added))); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shown = ShadowDialog.getLatestDialog();
        }
        assertTrue(shows(shown.getWindow().getDecorView(), page.getString(R.string.text_token_added)));
        assertEquals(60.0, user.getDoubleValue("score"), 0.0);
        assertEquals(60.0, StatsDao.getData2(), 0.0);
    }

    @Test
    public void theRechargeBannerShowsTheAdsLoadedAfterALogin() throws Exception {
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

        EntityActivity page = PaidPagesTestSupport.openRechargePage();
        ViewGroup adArea = page.findViewById(R.id.advertise);
        assertEquals(0, adArea.getChildCount());

        // the refresh tasks that follow a login load the ads; the page shows them on event 194
        TimedTaskRunner.scheduleTask();
        for (int i = 0; i < 100 && adArea.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        assertEquals(1, adArea.getChildCount());
    }
}
