package com.torleto.client.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.AppContext;
import app.json.DatabaseHelper;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.parser.ResponseParser;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.TipsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// Settings written through the app's stores are read back after a restart (databases closed,
// the process caches emptied).
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsStoreTest {

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        UserSession.clearSession(false);
        restart();
    }

    /** A new process: open databases and the values cached from them are gone, the files stay. */
    private static void restart() {
        DatabaseHelper.closeDatabases();
        AppContext.cachedIntE = -1;
    }

    @Test
    public void settingsRowKeepsValuesAcrossRestart() {
        // ClientConfigLoader makes the row before the config is written; without it nothing sticks.
        assertFalse(SettingsDao.setAnchorLevel(7));
        assertTrue(SettingsDao.ensureRow());
        assertTrue(SettingsDao.setAnchorLevel(7));
        assertTrue(SettingsDao.setData6("/sdcard/wall.png"));
        JSONObject cates = JSONObject.parseObject("{\"indexCate\":[{\"cate\":\"new\",\"title\":\"New\",\"style\":2,\"hot\":1}]}");
        ResponseParser.parseIndexCategories(cates);
        restart();

        assertEquals(7, AppContext.getCachedIntE());
        assertEquals("/sdcard/wall.png", SettingsDao.getData6());
        assertEquals("New", SettingsDao.getCategoryList().get(0).label);
        assertTrue(SettingsDao.getCategoryList().get(0).selected);
        // An empty list keeps the stored categories.
        ResponseParser.parseIndexCategories(JSONObject.parseObject("{\"indexCate\":[]}"));
        assertEquals(1, SettingsDao.getCategoryList().size());
    }

    @Test
    public void preferencesKeepWhatTheUserSetPerAccount() {
        assertFalse(AppPreferences.isAgreeUse());
        AppPreferences.setAgreeUse(1);
        AppPreferences.setConfigMcKey("ch9");
        UserSession.setSession(5L, "t", "s");
        assertTrue(TipsPreferences.isCpOpenTipsBubble());
        TipsPreferences.setCpOpenTipsBubble(false);
        restart();

        assertTrue(AppPreferences.isAgreeUse());
        assertEquals("ch9", UserSession.getChannelName());
        assertFalse(TipsPreferences.isCpOpenTipsBubble());
        // Tips belong to the account: another one, or none signed in, sees the default.
        UserSession.setSession(6L, "t", "s");
        assertTrue(TipsPreferences.isCpOpenTipsBubble());
        UserSession.clearSession(false);
        assertTrue(TipsPreferences.isCpOpenTipsBubble());
        assertNull(GroupDataManager.loadProfile(null));
    }
}
