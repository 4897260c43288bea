package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import appserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session stored by the app's own password login opens on the main tabs at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MainTabSessionTest {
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
	public void storedSessionShowsTheMainTabs() {
		MainTabUI main = MainTabStartTest.restartWithStoredSession(server);
		assertTrue(main.mainBarMenu != null && main.mainBarMenu.isShown());
		// The first start opens the middle tab.
		assertEquals(1, main.mainBarMenu.selectedIndex);
		assertEquals(1, ((android.view.ViewGroup) main.findViewById(com.torleto.client.R.id.frame_show)).getChildCount());
	}
}
