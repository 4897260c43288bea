package com.torleto.client.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.ui.recharge.PaidPagesTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The profile's greeting gift (OrderManager.sendOrder): paid from the coin balance on the server, once per tap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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
}
