package com.torleto.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import app.core.AppContext;
import app.json.DatabaseHelper;

import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// Login, restart and logout take the steps UserRequests, UserSession.tryAutoLogin and
// LoginSession.logoutAndClear take on the session (tryAutoLogin and logoutAndClear themselves call
// AppContext's PageRouter callback, which this test leaves unset), on the shared file DatabaseHelper opens.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionStoreTest {

    @Before
    public void setUp() {
        restart();
    }

    private static UserProfile signedIn(long uid, String name) {
        UserProfile us = new UserProfile();
        us.userId = uid;
        us.hometown = name;
        us.school = "pw-" + name;
        us.greeting = "token-" + name;
        us.remarkName = "im-" + name;
        us.chatTimes = 2;
        us.hidden = true;
        return us;
    }

    /** A new process: the session fields and open databases are gone, the files stay. */
    private static void restart() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        UserSession.clearSession(false);
        DatabaseHelper.closeDatabases();
        GroupDataManager.clearAll();
    }

    /** UserSession.tryAutoLogin's restore: the stored account becomes the session. */
    private static boolean restore() {
        UserProfile user = GroupDataManager.findProfile((String) null);
        if (user == null)
            return false;
        UserSession.setUserInfo(user);
        return true;
    }

    @Test
    public void sessionSurvivesRestartAndIsClearedOnLogout() throws Exception {
        UserProfile login = signedIn(42L, "alice");
        assertEquals(0, GroupDataManager.syncRelations(login));
        UserSession.setUserInfo(login);
        assertTrue(UserSession.isLoggedIn());
        GroupDataManager.setTokens("token-2", "im-2");
        restart();
        assertFalse(UserSession.isLoggedIn());

        assertTrue(restore());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(42L, (long) UserSession.userId);
        assertEquals(42L, (long) UserSession.SYSTEM_USER_ID);
        assertEquals("token-2", UserSession.sessionToken);
        assertEquals("im-2", UserSession.sessionSecret);
        assertEquals("pw-alice", UserSession.userPassword);

        UserProfile stored = GroupDataManager.fetchProfile(null);
        assertEquals(42L, (long) stored.userId);
        assertEquals("alice", stored.hometown);
        assertEquals("pw-alice", stored.school);
        assertEquals("token-2", stored.greeting);
        assertEquals("im-2", stored.remarkName);
        assertEquals(2, stored.chatTimes);
        assertTrue(stored.hidden);
        assertEquals("alice", GroupDataManager.resolveUserName());

        // LoginSession.logoutAndClear
        GroupDataManager.reset(2);
        UserSession.clearSession(true);
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0L, (long) UserSession.currentUid);
        restart();
        assertFalse(restore());
        assertNull(GroupDataManager.loadProfile(null));
        assertEquals("", GroupDataManager.resolveUserName());
    }

    @Test
    public void secondLoginReplacesCurrentAccountAndSameUserUpdatesItsRow() throws Exception {
        GroupDataManager.syncRelations(signedIn(1L, "bob"));
        assertEquals(0, GroupDataManager.syncRelations(signedIn(2L, "carol")));
        assertEquals("carol", GroupDataManager.loadProfile(null).hometown);
        assertEquals(1, GroupDataManager.syncRelations(signedIn(1L, "bob2")));
        restart();
        assertEquals("bob2", GroupDataManager.getUserProfile(null).hometown);
        assertEquals(1, DatabaseHelper.getPublicDb().count(GroupDataManager.TABLE, "int1=?", new String[]{"1"}));
    }
}
