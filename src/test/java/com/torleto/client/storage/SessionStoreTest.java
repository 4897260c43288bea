package com.torleto.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import app.json.DatabaseHelper;

import java.lang.reflect.Field;

import com.torleto.client.data.user.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// UserSession's checks need app.json.StringUtils (part3) and AppContext needs CallDataHolder
// (part12), both missing in this branch: the session is followed through the store that login,
// start-up and logout use, on the shared file DatabaseHelper would open.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionStoreTest {

    @Before
    public void setUp() throws Exception {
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

    private static void restart() throws Exception {
        DatabaseHelper.closeDatabases();
        GroupDataManager.clearAll();
        Field f = DatabaseHelper.class.getDeclaredField("publicDb");
        f.setAccessible(true);
        SqliteStore db = new SqliteStore(RuntimeEnvironment.getApplication(), true, null);
        db.init();
        f.set(null, db);
    }

    @Test
    public void sessionSurvivesRestartAndIsClearedOnLogout() throws Exception {
        assertEquals(0, GroupDataManager.syncRelations(signedIn(42L, "alice")));
        GroupDataManager.setTokens("token-2", "im-2");
        restart();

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
        restart();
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
