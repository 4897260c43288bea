package com.torleto.client.call;

import static org.junit.Assert.assertEquals;

import com.netease.nimlib.sdk.avchat.AVChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Waits in src/test/pending: the caller's screen answers a refusal (894) with
 * ImMessageHelper2.sendCallError, whose ImMessageHelper.buildIMMessage needs ui2.TextUtils2
 * (part5d). Move it under src/test/java once that is merged.
 */
@RunWith(RobolectricTestRunner.class)
public class CallRefusedTest {
    private final CallJobsTest calls = new CallJobsTest();

    @Before
    public void start() throws Exception {
        calls.start();
    }

    @After
    public void stop() {
        calls.stop();
    }

    @Test
    public void refusedCallEndsWithItsResult() {
        assertEquals("The other side refused the call", calls.endUnanswered(() -> AVChatManager.forClient(calls.peer)
                .hangUp2(calls.ringing.get(0).getChatId(), null)));
    }
}
