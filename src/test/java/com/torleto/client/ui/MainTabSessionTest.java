package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torleto.client.ServerTestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session stored by the app's own password login opens on the main tabs at the next start. */
@RunWith(RobolectricTestRunner.class)
public class MainTabSessionTest extends ServerTestSupport {

	@Test
	public void storedSessionShowsTheMainTabs() {
		MainTabUI main = MainTabStartTest.restartWithStoredSession(server);
		assertTrue(main.mainBarMenu != null && main.mainBarMenu.isShown());
		// The first start opens the middle tab.
		assertEquals(1, main.mainBarMenu.selectedIndex);
		assertEquals(1, ((android.view.ViewGroup) main.findViewById(com.torleto.client.R.id.frame_show)).getChildCount());
	}
}
