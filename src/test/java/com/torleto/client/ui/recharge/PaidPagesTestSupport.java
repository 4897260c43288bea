package com.torleto.client.ui.recharge;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.ui.SignedInPageTestSupport;

import org.junit.Before;

/**
 * Set-up shared by the tests of the paid pages (OpenServicePageTest, VipPagesTest,
 * guard.GuardTabPageTest, order.GreetingGiftOrderTest), on SignedInPageTestSupport's start: a
 * logged-in user.
 */
public abstract class PaidPagesTestSupport extends SignedInPageTestSupport {
    protected JSONObject user;

    @Before
    public void setUp() throws Exception {
        user = server.state.user(logIn("13800000041", "paid-user", 1));
    }
}
