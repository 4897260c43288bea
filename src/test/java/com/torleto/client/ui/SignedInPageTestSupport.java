package com.torleto.client.ui;

import app.core.AppContext;

import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.uiBase.ViewNavigator;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Set-up shared by the page tests that start from a plain Application (dynamic.list.FeedTestSupport,
 * coterie.topic.TopicTestSupport, recharge.PaidPagesTestSupport and the other page tests that extend
 * it): the server stand-in, the app's start as AppManager does it, and users signed in on the
 * server.
 */
public abstract class SignedInPageTestSupport extends ServerTestSupport {

    @Before
    public void startApp() throws Exception {
        AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge()); // as AppManager does
        new ViewNavigator();
        ActivityStack.initialize();
    }

    @After
    public void tearDown() {
        UserSession.clearSession(false);
        UserSession.userRole = -1;
    }

    /** Runs the main looper until done holds (ten seconds at the most). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }
}
