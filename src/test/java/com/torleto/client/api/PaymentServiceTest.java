package com.torleto.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.callback.Task;
import app.core.AppContext;
import appserver.endpoints.PaymentEndpoints;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.course.GoodsItem;
import com.torleto.client.entity.course.PayOrder;
import com.torleto.client.entity.course.Stats;
import com.torleto.client.model.param.LocationParams;
import com.torleto.client.model.param.ParamStatus;
import com.torleto.client.platform.alipay.AlipayResult;
import com.torleto.client.storage.StatsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * Recharge and withdraw as RechargePage and WithdrawPage run them: the goods list, the order, the
 * cashier's answer and the wallet, against the server stand-in. (The pages themselves do not open
 * yet in this branch: MediaManager.getFilePathIn, which RechargePage's loader calls first, does not
 * compile.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentServiceTest extends ServerTestSupport {
    private JSONObject user;

    @Before
    public void start() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        user = server.state.addUser("13800000021", "pw");
        user.put("score", 5);
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
    }

    @After
    public void stop() {
        UserSession.setSession(0L, null, null);
    }

    /** The wallet as loadCurrentUserInfo stores it. */
    private double balance() {
        PaymentService.loadCurrentUserInfo(false);
        Stats stored = StatsDao.getRecord(user.getLongValue("uid"));
        return stored.score;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void rechargeCreditsOnlyAPaidOrder() throws Exception {
        String cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "goods.txt").getPath();
        Task list = PaymentService.loadSessionList(false, cache, false);
        assertTrue((Boolean) list.getTag());
        ArrayList<GoodsItem> goods = (ArrayList<GoodsItem>) list.getKey();
        assertEquals(2, goods.size());
        GoodsItem chosen = goods.get(1);
        assertEquals(300, chosen.money);
        assertEquals(5.0, balance(), 0);

        // as RechargePage.submitPayment makes the order: pay type and goods id
        ParamStatus p = new ParamStatus();
        p.markPending();
        p.retryCount = Integer.parseInt(chosen.payGateways.get(0));
        p.startTime = chosen.id;
        Task made = PaymentService.createPaymentOrder(p);
        assertTrue(String.valueOf(made.getKey()), (Boolean) made.getTag());
        PayOrder order = (PayOrder) made.getKey();
        assertEquals(2, order.payGateway);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlipayResult unpaid = new AlipayResult(new PayTask(activity).payV2(order.sign, true));
        unpaid.parse();
        assertEquals("6001", unpaid.getResultStatus());
        assertEquals(5.0, balance(), 0);

        PayTask.setAnswer("9000");
        AlipayResult paid = new AlipayResult(new PayTask(activity).payV2(order.sign, true));
        paid.parse();
        assertEquals("9000", paid.getResultStatus());
        assertTrue(PaymentEndpoints.markPaid(server, order.orderId));
        assertEquals(305.0, balance(), 0);
    }

    @Test
    public void anOrderForGoodsTheServerLacksIsRefused() {
        ParamStatus p = new ParamStatus();
        p.markPending();
        p.retryCount = 2;
        p.startTime = 99;
        Task made = PaymentService.createPaymentOrder(p);
        assertFalse((Boolean) made.getTag());
        assertEquals("no such goods", made.getKey());
    }

    @Test
    public void withdrawChecksTheAmountAndStoresTheRequest() {
        user.put("profit", 50);
        user.put("payPwd", app.json.Codec.encode("123456", 0)); // the pay password set on the security page
        balance();
        LocationParams below = new LocationParams();
        below.setLatitude(5);
        below.setCity("acct-1");
        assertFalse((Boolean) PaymentService.deductBalance(50, below).getTag());
        LocationParams over = new LocationParams();
        over.setLatitude(80);
        assertFalse((Boolean) PaymentService.deductBalance(50, over).getTag());
        assertTrue(server.state.list("withdrawals").isEmpty());

        LocationParams ok = new LocationParams();
        ok.setLatitude(20);
        ok.setAddress("123456");
        ok.setCity("acct-1");
        assertTrue((Boolean) PaymentService.deductBalance(50, ok).getTag());
        assertEquals(30.0, StatsDao.getData4(), 0);
        assertEquals(1, server.state.list("withdrawals").size());
        assertEquals("acct-1", server.state.list("withdrawals").get(0).getString("remark"));
        assertEquals(30.0, user.getDoubleValue("profit"), 0);
    }
}
