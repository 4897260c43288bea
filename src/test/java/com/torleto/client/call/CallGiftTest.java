package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.widget.dialog.GiftPurchaseDialog;
import com.torleto.platform.enums.CallChatTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A gift sent from the call screen during a connected call is paid from the caller's coins on the server and goes to the callee. */
@RunWith(RobolectricTestRunner.class)
public class CallGiftTest {
    static final int GIFT = 2131296465;
    ApiServer server;
    JSONObject me;
    JSONObject other;
    LocalImClient peer;
    final List<AVChatData> ringing = new ArrayList<>();
    private final Observer<AVChatData> peerIncoming = ringing::add;

    @Before
    public void start() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        Application app = RuntimeEnvironment.getApplication();
        ActivityStack.initialize();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        me = server.state.addUser("13800000031", "pw");
        other = server.state.addUser("13800000032", "pw");
        other.put("talkVoiceStatus", 1);
        other.put("talkVoiceMoney", 5);
        String token = server.state.login(me.getLongValue("uid"));
        UserSession.setSession(me.getLongValue("uid"), token, "s");
        LocalImClient.local().login(new LoginInfo(me.getString("uid"), token));
        peer = LocalImClient.newPeer();
        peer.login(new LoginInfo(other.getString("uid"), server.state.login(other.getLongValue("uid"))));
        AVChatManager.forClient(peer).observeIncomingCall(peerIncoming, true);
    }

    @After
    public void stop() {
        AVChatManager.forClient(peer).observeIncomingCall(peerIncoming, false);
        peer.logout();
        LocalImClient.local().logout();
        server.stop();
        UserSession.setSession(0L, null, null);
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static GridView giftPage(Dialog dialog) {
        ViewPager pager = dialog.findViewById(com.dravirix.packet.R.id.vpg_plans);
        return pager == null || pager.getAdapter() == null || pager.getChildCount() == 0 ? null : (GridView) pager.getChildAt(0);
    }

    @Test
    public void giftSentDuringACallIsPaidOnTheServer() {
        me.put("score", 40.0);
        assertTrue(CallStarter.startCall(RuntimeEnvironment.getApplication(), other.getLongValue("uid"), CallChatTypeEnum.AUDIO, 0));
        ActivityController<UiCallChatMain> screen = Robolectric.buildActivity(UiCallChatMain.class).setup();
        await(() -> !ringing.isEmpty());
        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        await(CallChatManager.getOrCreateInstance(false)::isCallActive);

        View icon = ((ViewGroup) screen.get().findViewById(GIFT)).getChildAt(0);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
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
}
