package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.ui.chat.ChatPageTestSupport;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.platform.enums.CallChatTypeEnum;

import app.json.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Set-up shared by the call tests (CallJobsTest, CallGiftTest, CallIncomingTest, CallRefusedTest,
 * CallSuspensionBallTest): the server stand-in, the app's account and a second IM device for the
 * other account, the call screen and its buttons, and a call made from it.
 */
public abstract class CallTestSupport extends ServerTestSupport {
    static final int HANG_UP = 2131296467;
    static final int ANSWER = 2131296463;
    static final int TIMER = 2131296475;
    static final int MESSAGE = 2131296474;
    static final int NAME = 2131296481;
    static final int MIC = 2131296465;
    static final int BEAUTY = com.torleto.client.R.id.start_end_btn;
    JSONObject me;
    JSONObject other;
    LocalImClient peer;
    final List<AVChatData> ringing = new ArrayList<>();
    private final Observer<AVChatData> peerIncoming = ringing::add;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStack.initialize();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        me = server.state.addUser("13800000021", "pw");
        other = server.state.addUser("13800000022", "pw");
        other.put("talkVoiceStatus", 1);
        other.put("talkVoiceMoney", 5);
        other.put("talkVideoStatus", 1);
        other.put("talkVideoMoney", 10);
        other.put("nickName", "Bob");
        other.put("headerUrl", "http://" + server.hostAndPort() + "/files/1.png");
        String token = server.state.login(me.getLongValue("uid"));
        UserSession.setSession(me.getLongValue("uid"), token, "s");
        LocalImClient.local().login(new LoginInfo(me.getString("uid"), token));
        peer = LocalImClient.newPeer();
        peer.login(new LoginInfo(other.getString("uid"), server.state.login(other.getLongValue("uid"))));
        AVChatManager.forClient(peer).observeIncomingCall(peerIncoming, true);
    }

    @After
    public void stop() {
        if (!CallChatManager.isIdle()) {
            CallChatManager.getOrCreateInstance(false).hangUp(2);
        }
        AVChatManager.forClient(peer).observeIncomingCall(peerIncoming, false);
        peer.logout();
        LocalImClient.local().logout();
        UserSession.setSession(0L, null, null);
        DatabaseHelper.closeDatabases();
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

    /** The call screen's buttons (CallControlBtn) act on a touch of their icon, which must be shown. */
    static void press(UiCallChatMain screen, int id) {
        View icon = ((ViewGroup) screen.findViewById(id)).getChildAt(0);
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    static String text(UiCallChatMain screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the chat with the other user as the app does, taps its call button and picks the call kind (0 voice, 1 video); returns the call screen it opens. */
    ActivityController<UiCallChatMain> callFromChat(int kind) {
        assertTrue(ImClientInit.getInstance().login());
        UserRequests.getUserInfo(me.getLongValue("uid"));
        UiChating chat = ChatPageTestSupport.openChatPage(other.getLongValue("uid"));
        await(() -> ChatPageTestSupport.partnerLoaded(chat));
        shadowOf(Looper.getMainLooper()).idle();
        tap(chat.findViewById(com.torleto.client.R.id.chat_page_call_button));
        RecyclerView options = ShadowDialog.getLatestDialog().findViewById(com.torleto.client.R.id.optionlist);
        shadowOf(Looper.getMainLooper()).idle();
        tap(options.getChildAt(kind).findViewById(com.torleto.client.R.id.select_text));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UiCallChatMain.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UiCallChatMain.class, started).setup();
    }

    /** Clicks a view that is shown and sized. */
    static void tap(View view) {
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the activity to target/screens/name.png. */
    static void snap(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Makes a voice call from the chat and waits until it rings on the other device. */
    ActivityController<UiCallChatMain> ring(double score) {
        me.put("score", score);
        ActivityController<UiCallChatMain> screen = callFromChat(0);
        await(() -> !ringing.isEmpty());
        return screen;
    }

    /** Rings the other device with a call of that kind (0 voice, 1 video), lets the callee's side act, and returns the caller's screen's message once the call has ended. */
    String endUnanswered(int kind, Runnable callee) {
        ringing.clear();
        int index = server.state.list("calls").size();
        me.put("score", 20.0);
        ActivityController<UiCallChatMain> screen = callFromChat(kind);
        await(() -> !ringing.isEmpty());
        JSONObject call = server.state.list("calls").get(index);
        callee.run();
        await(() -> "ended".equals(call.getString("state")));
        assertTrue(CallChatManager.isIdle());
        await(screen.get()::isFinishing);
        assertEquals(0, call.getIntValue("minutes"));
        assertEquals(20.0, me.getDoubleValue("score"), 0);
        return text(screen.get(), MESSAGE);
    }
}
