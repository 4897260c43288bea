package com.torleto.client.ui.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.torleto.client.R;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The guard page (ViewType.VMyGuardian, as the profile opens it) builds its two guard tabs through GuardTabPage.init2. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuardTabPageTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        new ViewNavigator();
        ActivityStack.initialize();
        JSONObject user = server.state.addUser("13800000041", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "guard-user";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    @Test
    public void guardPageShowsItsTwoTabs() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VMyGuardian,
                RuntimeEnvironment.getApplication(), new Intent());
        EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        ViewPager pager = page.findViewById(R.id.guardPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, ((TabLayout) page.findViewById(R.id.rankTabLayout)).getTabCount());
    }
}
