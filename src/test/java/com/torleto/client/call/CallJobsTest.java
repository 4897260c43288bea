package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.ui.activity.UiCallChatMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Calls from the app's account to a second IM device, through CallStarter, the call screen and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest extends CallTestSupport {
    @Test
    public void voiceCallIsAnsweredShowsItsTimerAndIsChargedWhenHungUp() {
        ActivityController<UiCallChatMain> screen = ring(20.0);
        JSONObject call = server.state.list("calls").get(0);
        assertEquals("calling", call.getString("state"));

        AVChatManager.forClient(peer).accept2(ringing.get(0).getChatId(), null);
        CallChatManager manager = CallChatManager.getOrCreateInstance(false);
        await(manager::isCallActive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(screen.get(), TIMER));
        await(() -> "connected".equals(call.getString("state")));

        press(screen.get(), HANG_UP);
        await(() -> "ended".equals(call.getString("state")));
        assertTrue(CallChatManager.isIdle());
        assertEquals(1, call.getIntValue("minutes"));
        assertEquals(15.0, me.getDoubleValue("score"), 0);
        assertTrue(screen.get().isFinishing());
    }

    /** A call that is answered busy or not answered ends on the caller's screen with its result, uncharged. */
    @Test
    public void busyAndUnansweredCallsEndWithTheirResult() {
        assertEquals("The other side is busy", endUnanswered(() -> AVChatManager.forClient(peer)
                .sendControlCommand(ringing.get(0).getChatId(), CallChatManager.COMMAND_BUSY, null)));
        assertEquals("No answer", endUnanswered(() -> shadowOf(Looper.getMainLooper())
                .idleFor(Duration.ofMillis(AVChatManager.RING_TIMEOUT_MS + 1000))));
    }
}
