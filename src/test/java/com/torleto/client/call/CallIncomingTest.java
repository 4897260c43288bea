package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.json.Codec;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.constant.AVChatEventType;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.client.platform.p2pCall.CallUtils;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.platform.enums.CallChatTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * A call from the other device to the app's account opens the incoming call screen; answering or
 * refusing it there reaches the caller; an answered call leaves its connecting text for the timer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallIncomingTest extends CallTestSupport {
    /** The other device calls the app's account, as the caller's app does, with the server's signature of the call. */
    private long callIn(List<Object> callerSide) {
        CallInfo info = new CallInfo();
        info.callerId = other.getLongValue("uid");
        info.chatType = CallChatTypeEnum.AUDIO;
        info.code = 200001;
        info.account = info.callerId + "-" + System.nanoTime();
        info.remark = "Caller";
        info.note = Codec.encode(info.account + "|" + me.getLongValue("uid") + "|120|0", 1);
        AVChatNotifyOption option = new AVChatNotifyOption();
        option.extendMessage = CallUtils.buildCallJson(info);
        AVChatManager caller = AVChatManager.forClient(peer);
        caller.observeCalleeAckNotification(e -> callerSide.add(e.getEvent()), true);
        long[] chatId = {0};
        caller.call2(me.getString("uid"), AVChatType.AUDIO, option, new AVChatCallback<AVChatData>() {
            @Override
            public void onSuccess(AVChatData data) {
                chatId[0] = data.getChatId();
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        return chatId[0];
    }

    /** A call to the app's account opens the incoming screen with the caller; answering it reaches the caller, and so does a refusal. */
    @Test
    public void incomingCallShowsTheCallerAndIsAnsweredOrRefused() {
        assertTrue(ImClientInit.getInstance().login());
        shadowOf(Looper.getMainLooper()).idle();
        for (int answer = ANSWER; ; answer = HANG_UP) {
            List<Object> callerSide = new ArrayList<>();
            callIn(callerSide);
            Intent started = null;
            while (started == null) {
                await(() -> !CallChatManager.isIdle());
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            UiCallChatMain screen = Robolectric.buildActivity(UiCallChatMain.class, started).setup().get();
            await(() -> "Bob".equals(text(screen, NAME)));
            assertTrue(text(screen, MESSAGE).startsWith("Invites you"));
            snap(screen, "incoming_ringing");
            press(screen, answer);
            await(() -> !callerSide.isEmpty());
            if (answer == HANG_UP) {
                assertEquals(AVChatEventType.CALLEE_ACK_REJECT, callerSide.get(0));
                assertTrue(CallChatManager.isIdle());
                break;
            }
            assertEquals(AVChatEventType.CALLEE_ACK_AGREE, callerSide.get(0));
            await(CallChatManager.getOrCreateInstance(false)::isCallActive);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.findViewById(TIMER).isShown());
            assertFalse(screen.findViewById(MESSAGE).isShown());
            snap(screen, "incoming_connected");
            press(screen, HANG_UP);
            assertTrue(CallChatManager.isIdle());
        }
    }
}
