package com.torleto.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.LoginSession;
import com.torleto.client.storage.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Work the app queues on TaskManager: the invitation code of a new account is bound on the server. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTasksTest extends ServerTestSupport {
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = server.state.addUser("13800000501", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        UserSession.setSession(0L, null, null);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void invitationCodeIsBoundToTheInviter() throws Exception {
        long inviter = server.state.addUser("13800000502", "pw").getLongValue("uid");
        AppPreferences.setCopyInvitationCode(String.valueOf(inviter));
        LoginSession.postNotice(String.valueOf(inviter));
        waitFor(() -> "inputed".equals(AppPreferences.getCopyInvitationCode()));
        assertEquals(inviter, user.getLongValue("spreadBy"));
        assertEquals("inputed", AppPreferences.getCopyInvitationCode());
    }

    @Test
    public void unknownInviterKeepsTheCode() throws Exception {
        AppPreferences.setCopyInvitationCode("99999");
        LoginSession.postNotice("99999");
        waitFor(() -> TaskManager.taskCache.isEmpty());
        assertFalse(user.containsKey("spreadBy"));
        assertEquals("99999", AppPreferences.getCopyInvitationCode());
    }
}
