package com.torleto.client.ui.recharge;

import app.core.AppContext;
import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.ViewNavigator;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Set-up shared by the tests of the paid pages (OpenServicePageTest, VipPagesTest,
 * guard.GuardTabPageTest, order.GreetingGiftOrderTest): the server stand-in and a logged-in user.
 */
public abstract class PaidPagesTestSupport {
    protected ApiServer server;
    protected JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0).useAsAppHost();
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), null);
        new ViewNavigator();
        ActivityStack.initialize();
        user = server.state.addUser("13800000041", "pw");
        UserSession.setSession(user.getLongValue("uid"), server.state.login(user.getLongValue("uid")), "s");
        UserSession.userName = "paid-user";
        UserSession.userAvatar = "a.png";
        UserSession.userRole = 1;
    }

    @After
    public void tearDown() {
        server.stop();
        UserSession.clearSession(false);
    }
}
