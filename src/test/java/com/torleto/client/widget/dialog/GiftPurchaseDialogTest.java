package com.torleto.client.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gifts: the gift dialog lists the server's gifts and sends the chosen one to a user from the
 * sender's coins; a balance that does not cover it is refused, and the app offers a recharge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftPurchaseDialogTest extends SignedInPageTestSupport {
    private JSONObject sender;
    private JSONObject receiver;

    @Before
    public void setUp() throws Exception {
        sender = server.state.user(logIn("13800000051"));
        receiver = server.state.addUser("13800000052", "pw");
        sender.put("score", 15);
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private GiftPurchaseDialog openAndPickHeart(Activity activity, long to) throws Exception {
        GiftPurchaseDialog dialog = new GiftPurchaseDialog(activity);
        dialog.setPayArgs(32, to);
        dialog.setTargetId(to);
        dialog.show();
        // the gifts from the server and the balance the app stored for the user
        await(() -> dialog.pageViews != null && dialog.account != null);
        GridView page = dialog.pageViews.get(0);
        assertEquals(3, page.getAdapter().getCount());
        page.performItemClick(null, 1, 1);
        assertEquals("Heart", dialog.giftNameText.getText().toString());
        return dialog;
    }

    @Test
    public void sendsAGiftFromTheBalanceAndRefusesAShortOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        long to = receiver.getLongValue("uid");

        // the Heart costs 10 coins; the sender holds 15
        GiftPurchaseDialog dialog = openAndPickHeart(activity, to);
        dialog.payButton.performClick();
        await(() -> !server.state.list("sentGifts").isEmpty() && !dialog.isShowing());
        assertEquals(5.0, sender.getDoubleValue("score"), 0);
        assertEquals(10.0, receiver.getDoubleValue("profit"), 0);
        assertEquals(to, server.state.list("sentGifts").get(0).getLongValue("toUid"));

        // 5 coins left: the app refuses the next Heart itself and offers a recharge
        GiftPurchaseDialog again = openAndPickHeart(activity, to);
        assertEquals("5", again.balanceText.getText().toString());
        again.payButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RechargeDialog);
        assertEquals(5.0, sender.getDoubleValue("score"), 0);
        assertEquals(1, server.state.list("sentGifts").size());
    }
}
