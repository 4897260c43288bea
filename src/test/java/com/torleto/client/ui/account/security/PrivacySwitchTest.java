package com.torleto.client.ui.account.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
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

/** The privacy switch of the settings: a change is saved on the server and in the store, and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacySwitchTest {
    private ApiServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
        user = server.state.addUser("13800000081", "pw");
        user.put("beeCome", 1); // the switch was turned on earlier
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "private";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }

    private static EntityActivity open() {
        Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VSettingPrivacyList,
                RuntimeEnvironment.getApplication(), null);
        return Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
    }

    @Test
    public void turningTheSwitchOffIsSavedAndReadBack() throws Exception {
        // the own profile as the app refreshes it
        UserRequests.getUserInfo(user.getLongValue("uid"));
        EntityActivity page = open();
        Switch toggle = page.findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());

        toggle.setChecked(false);
        page.findViewById(R.id.confirm_btn).performClick();
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(page.isFinishing());
        assertEquals(2, user.getIntValue("beeCome"));

        assertFalse(((Switch) open().findViewById(R.id.toggle)).isChecked());
    }
}
