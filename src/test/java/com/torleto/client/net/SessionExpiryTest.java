package com.torleto.client.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import app.json.Codec;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A request whose session has expired (HTTP 888) logs in again with the stored account and is sent
 * once more; one whose session has ended (887) clears the session and shows the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest extends ServerTestSupport {

    @After
    public void stopServer() {
        UserSession.setSession(0L, null, null);
    }

    @Test
    public void expiredSessionLogsInAgainAndTheRequestSucceeds() {
        long uid = server.state.addUser("13800000011", Codec.encrypt("pw11")).getLongValue("uid");
        // the account as a password login stores it
        UserSession.userName = "13800000011";
        UserSession.userAvatar = "pw11";
        UserSession.setSession(uid, server.state.login(uid), "");
        String oldToken = UserSession.sessionToken;
        server.state.expire(oldToken);

        ApiResponse details = ApiRequests.requestUserDetails(uid);

        assertTrue(details.result, details.isSuccess());
        assertEquals(uid, details.getResult().getLongValue("uid"));
        assertNotEquals(oldToken, UserSession.sessionToken);
    }

    @Test
    public void endedSessionSendsTheAppBackToLogin() {
        long uid = server.state.addUser("13800000012", Codec.encrypt("pw12")).getLongValue("uid");
        String token = server.state.login(uid);
        UserSession.setSession(uid, token, "");
        server.state.logout(token);

        ApiResponse details = ApiRequests.requestUserDetails(uid);

        assertEquals(887, details.code);
        assertEquals(0L, UserSession.userId.longValue());
        // the login screen opens over the app's main screen (account.SignInJobsTest); none opens twice
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
