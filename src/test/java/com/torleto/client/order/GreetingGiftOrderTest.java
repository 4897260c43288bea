package com.torleto.client.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import appserver.ApiServer;
import appserver.endpoints.PaymentEndpoints;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.ViewTexts;
import com.torleto.client.ui.activity.UiMoneyRecharge;
import com.torleto.client.ui.audiohome.CallSelectViewTest;
import com.torleto.client.ui.recharge.OpenServicePageTest;
import com.torleto.client.ui.recharge.PaidPagesTestSupport;
import com.torleto.client.ui.recharge.RechargePageTest;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The profile's greeting gift (OrderManager.sendOrder): paid from the coin balance on the server, once per tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GreetingGiftOrderTest extends PaidPagesTestSupport {
    private JSONObject sender;
    private JSONObject receiver;

    @Before
    public void addReceiver() {
        sender = user;
        receiver = server.state.addUser("13800000052", "pw");
    }

    private void sendAndWait(Activity activity, int orders) throws Exception {
        OrderManager.clearInstance();
        OrderManager.getInstance().sendOrder(receiver.getLongValue("uid"), activity);
        List<JSONObject> made = server.state.list("chatOrders");
        // 5 s at the least (a refused one would stand by then), on till the orders stand and the app stored the gift's message, 20 s at the most
        for (int i = 0; i < 400 && (i < 100 || made.size() < orders || MessageDao.findLatestByChat(receiver.getLongValue("uid")) == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(orders, made.size());
    }

    @Test
    public void greetingGiftIsPaidFromTheBalanceAndRefusedWhenShort() throws Exception {
        sender.put("score", 1.0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sendAndWait(activity, 1);
        // the cheapest gift (1 coin) went to the receiver
        assertEquals(0.0, sender.getDoubleValue("score"), 0.001);
        assertEquals(1.0, receiver.getDoubleValue("profit"), 0.001);
        // the gift's message stands in the conversation with the receiver
        ChatExtra sent = MessageDao.findLatestByChat(receiver.getLongValue("uid"));
        assertNotNull(sent);
        assertEquals(7, sent.type);

        // nothing left: refused, nothing paid
        sendAndWait(activity, 1);
        assertEquals(0.0, sender.getDoubleValue("score"), 0.001);
        assertEquals(1.0, receiver.getDoubleValue("profit"), 0.001);
    }

    /** Another user's profile: "Send message", its ask's option refused for want of coins opens the top-up; paid there, "Send message" on the same page sends the greeting. */
    @Test
    public void greetingRefusedForCoinsIsSentAfterATopUpFromTheSamePage() throws Exception {
        sender.put("score", 0.0);
        receiver.put("nickName", "Rita");
        OrderManager.clearInstance();
        Intent open = ActivityNavigator.getInstance().createIntent(ViewType.VShowUserInfo,
                RuntimeEnvironment.getApplication(), IntentFactory.intentForUserId(receiver.getLongValue("uid")));
        EntityActivity profile = Robolectric.buildActivity(EntityActivity.class, open).setup().visible().get();
        waitFor(() -> ViewTexts.shows(profile.getWindow().getDecorView(), "Rita"));
        List<JSONObject> made = server.state.list("chatOrders");

        // Send message: the ask; its option is refused for want of coins and opens the top-up page
        OpenServicePageTest.press(profile.findViewById(R.id.chat_layout));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        CallSelectViewTest.snapOver(profile, ask, "greeting_ask");
        OpenServicePageTest.press(ask.findViewById(R.id.first_option));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(0, made.size());

        // the top-up page, paid as the recharge tests pay: 60 coins, the payment service's notice reaching the server as the order is made
        EntityActivity topUp = Robolectric.buildActivity(UiMoneyRecharge.class, next[0]).setup().get();
        waitFor(() -> ((RecyclerView) topUp.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        OpenServicePageTest.press(topUp.findViewById(R.id.text_money)); // lays the page out
        OpenServicePageTest.snap(topUp, "greeting_top_up");
        ApiServer.Handler make = server.handler("/apps/wallet/payOrderRecharge.php");
        server.route("/apps/wallet/payOrderRecharge.php", req -> {
            Object order = make.handle(req);
            PaymentEndpoints.markPaid(server, server.state.list("orders").get(0).getLongValue("id"));
            return order;
        });
        PayTask.setAnswer("9000");
        RechargePageTest.pay(topUp, 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ViewTexts.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), topUp.getString(R.string.text_token_added)));
        // the app's refresh after the paid answer holds the 60 coins
        waitFor(() -> UserSession.getProfile(false) != null && UserSession.getProfile(false).score == 60);
        assertEquals(60.0, sender.getDoubleValue("score"), 0.001);
        ShadowDialog.getLatestDialog().dismiss();
        OpenServicePageTest.press(topUp.findViewById(R.id.close_button));
        assertTrue(topUp.isFinishing());

        // back on the same profile page, Send message sends the greeting: 1 coin to the receiver
        OpenServicePageTest.press(profile.findViewById(R.id.chat_layout));
        waitFor(() -> made.size() == 1 && MessageDao.findLatestByChat(receiver.getLongValue("uid")) != null);
        OpenServicePageTest.snap(profile, "greeting_sent");
        assertEquals(1, made.size());
        assertEquals(59.0, sender.getDoubleValue("score"), 0.001);
        assertEquals(1.0, receiver.getDoubleValue("profit"), 0.001);
    }
}
