package com.torleto.client.call;

import static org.junit.Assert.assertEquals;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Waits in src/test/pending: the incoming screen loads the caller's profile through
 * TaskFactory.createDelayTask, whose com.torleto.client.n.task.UserInfoTask is missing (part 5);
 * its error kills the loading thread, and the app's CrashHandler then fails in NotificationHelper's
 * static Handler. Move it under src/test/java once UserInfoTask exists (the name assertion is to be
 * added then, from the caller's profile on the server).
 */
@RunWith(RobolectricTestRunner.class)
public class CallIncomingTest {
    private final CallJobsTest calls = new CallJobsTest();

    @Before
    public void start() throws Exception {
        calls.start();
    }

    @After
    public void stop() {
        calls.stop();
    }

    /** The other device calls the app's account, as the caller's app does, with the server's signature of the call. */
    private long callIn(List<Object> callerSide) {
        CallInfo info = new CallInfo();
        info.callerId = calls.other.getLongValue("uid");
        info.chatType = CallChatTypeEnum.AUDIO;
        info.code = 200001;
        info.account = info.callerId + "-" + System.nanoTime();
        info.remark = "Caller";
        info.note = Codec.encode(info.account + "|" + calls.me.getLongValue("uid") + "|120|0", 1);
        AVChatNotifyOption option = new AVChatNotifyOption();
        option.extendMessage = CallUtils.buildCallJson(info);
        AVChatManager caller = AVChatManager.forClient(calls.peer);
        caller.observeCalleeAckNotification(e -> callerSide.add(e.getEvent()), true);
        long[] chatId = {0};
        caller.call2(calls.me.getString("uid"), AVChatType.AUDIO, option, new AVChatCallback<AVChatData>() {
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
        assertTrue(ImClientInit.getInstance().login2());
        shadowOf(Looper.getMainLooper()).idle();
        for (int answer = CallJobsTest.ANSWER; ; answer = CallJobsTest.HANG_UP) {
            List<Object> callerSide = new ArrayList<>();
            callIn(callerSide);
            Intent started = null;
            while (started == null) {
                CallJobsTest.await(() -> !CallChatManager.isIdle());
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            UiCallChatMain screen = Robolectric.buildActivity(UiCallChatMain.class, started).setup().get();
            CallJobsTest.press(screen, answer);
            CallJobsTest.await(() -> !callerSide.isEmpty());
            if (answer == CallJobsTest.HANG_UP) {
                assertEquals(AVChatEventType.CALLEE_ACK_REJECT, callerSide.get(0));
                assertTrue(CallChatManager.isIdle());
                break;
            }
            assertEquals(AVChatEventType.CALLEE_ACK_AGREE, callerSide.get(0));
            CallJobsTest.await(CallChatManager.getOrCreateInstance(false)::isCallActive);
            CallJobsTest.press(screen, CallJobsTest.HANG_UP);
            assertTrue(CallChatManager.isIdle());
        }
    }
}
