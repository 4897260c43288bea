package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A click on the bottom bar's third tab, with the stored session the server's login gave, reaches
 * MainTabUI.selectTab: the tab index is kept in sTabIndex (and the saved state) for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabSwitchTest extends ServerTestSupport {

	@Test
	public void thirdTabClickSelectsTheTab() {
		MainTabUI main = MainTabStartTest.restartWithStoredSession(server);
		// The login's IM token is the session secret that UserSession.isLoggedIn needs.
		assertTrue(UserSession.isLoggedIn());
		main.findViewById(R.id.main_tab_3).performClick();
		assertEquals(2, MainTabUI.sTabIndex);
	}
}
