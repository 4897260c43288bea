package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import appserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** An "index" extra out of the three tabs' range, as a push may carry, opens the middle tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabIndexTest {
	private ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start(0).useAsAppHost();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void outOfRangeIndexOpensTheMiddleTab() {
		MainTabStartTest.restartWithStoredSession(server);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("index", 7);
		MainTabUI main = Robolectric.buildActivity(MainTabUI.class, intent).setup().get();
		ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
		assertEquals(1, MainTabUI.sTabIndex);
		assertEquals(1, main.mainBarMenu.selectedIndex);
	}
}
