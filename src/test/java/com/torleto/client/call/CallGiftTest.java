package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.client.widget.dialog.RechargeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A gift sent from the call screen during a connected call is paid from the caller's coins on the server and goes to the callee. */
@RunWith(RobolectricTestRunner.class)
public class CallGiftTest extends CallTestSupport {
    static final int GIFT = 2131296465;
    static GridView giftPage(Dialog dialog) {
        ViewPager pager = dialog.findViewById(com.dravirix.packet.R.id.vpg_plans);
        return pager == null || pager.getAdapter() == null || pager.getChildCount() == 0 ? null : (GridView) pager.getChildAt(0);
    }

    @Test
    public void giftSentDuringACallIsPaidOnTheServer() {
        ActivityController<UiCallChatMain> screen = ring(40.0);
        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        await(CallChatManager.getOrCreateInstance(false)::isCallActive);

        press(screen.get(), GIFT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GiftPurchaseDialog);
        await(() -> giftPage(dialog) != null && giftPage(dialog).getAdapter().getCount() > 1);
        giftPage(dialog).performItemClick(null, 1, 1);
        dialog.findViewById(com.dravirix.packet.R.id.btn_purchase).performClick();

        await(() -> !server.state.list("sentGifts").isEmpty());
        JSONObject sent = server.state.list("sentGifts").get(0);
        assertEquals(other.getLongValue("uid"), sent.getLongValue("toUid"));
        assertEquals(me.getLongValue("uid"), sent.getLongValue("from"));
        assertEquals(30.0, me.getDoubleValue("score"), 0);
        assertEquals(10.0, other.getDoubleValue("profit"), 0);
        await(() -> !dialog.isShowing());
    }

    /**
     * A gift that the coins no longer cover (the balance fell since the gift list was first shown)
     * is refused by the server: the app offers its recharge, the balance shown becomes the
     * server's, and nothing is sent.
     */
    @Test
    public void giftTheCoinsDoNotCoverIsRefusedAndTheBalanceIsShownAgain() {
        ActivityController<UiCallChatMain> screen = ring(40.0);
        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        await(CallChatManager.getOrCreateInstance(false)::isCallActive);
        press(screen.get(), GIFT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView balance = dialog.findViewById(com.dravirix.packet.R.id.text_balance);
        await(() -> giftPage(dialog) != null && balance.getText().toString().matches("[0-9.]+")
                && Double.parseDouble(balance.getText().toString()) >= 10);
        dialog.cancel();

        me.put("score", 5.0);
        press(screen.get(), GIFT);
        await(() -> giftPage(dialog) != null && giftPage(dialog).getAdapter().getCount() > 1);
        giftPage(dialog).performItemClick(null, 1, 1);
        dialog.findViewById(com.dravirix.packet.R.id.btn_purchase).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof RechargeDialog && "5".equals(balance.getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.state.list("sentGifts").isEmpty());
        assertEquals(5.0, me.getDoubleValue("score"), 0);
    }
}
