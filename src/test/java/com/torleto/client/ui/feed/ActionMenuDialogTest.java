package com.torleto.client.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.core.AppContext;
import app.json.DatabaseHelper;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.UserProfile;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.storage.UserTagDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The audience filter dialog as the user list page opens it (type 3): Send hands the chosen age
 * range and flags to the page and keeps them for the next opening; Close keeps nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActionMenuDialogTest {
    Activity activity;
    final List<Object[]> told = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
        UserSession.userId = 50031L;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        DatabaseHelper.closeDatabases();
        UserSession.userId = 0L;
    }

    private ActionMenuDialog open(int type) {
        ActionMenuDialog dialog = new ActionMenuDialog(activity, type);
        dialog.setCallback((code, a, b, c) -> told.add(new Object[]{code, a}));
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void sendHandsOnAndKeepsTheChosenFilter() {
        ActionMenuDialog dialog = open(3);
        UserProfile chosen = new UserProfile();
        chosen.m_ageS = 20;
        chosen.m_ageE = 30;
        chosen.m_isVip = 0;
        dialog.bindShareDataBasic(chosen);
        dialog.findViewById(R.id.sendButton).performClick();

        assertEquals(1, told.size());
        assertEquals(3, told.get(0)[0]);
        UserProfile sent = (UserProfile) told.get(0)[1];
        assertEquals(20, sent.m_ageS);
        assertEquals(30, sent.m_ageE);
        assertFalse(dialog.isShowing());
        UserProfile kept = UserTagDao.getSearchPrefs(3);
        assertEquals(20, kept.m_ageS);
        assertEquals(30, kept.m_ageE);
    }

    @Test
    public void closeKeepsNothing() {
        ActionMenuDialog dialog = open(6);
        dialog.findViewById(R.id.closeButton).performClick();
        assertTrue(told.isEmpty());
        assertFalse(dialog.isShowing());
        assertEquals(0, UserTagDao.getSearchPrefs(6).m_ageS);
    }
}
