package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 1 (start): ApplicationBase boots from the manifest and the launcher activity opens on the
 * splash page. (What follows the splash, the login screen or the tabs, waits on the network layer
 * that part 6 writes: the splash's config request cannot run yet in this branch.)
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabStartTest {

	@Test
	public void startOpensTheMainActivityOnTheSplashPage() {
		// The splash's config request still fails on a worker thread here; the app's crash
		// handler would then end the process (and with it the later tests), so it is taken off.
		Thread.setDefaultUncaughtExceptionHandler(null);
		MainTabUI main = Robolectric.buildActivity(MainTabUI.class).setup().get();
		assertSame(main, AppManager.mainTab);
		View splash = main.findViewById(R.id.layout_splashA);
		assertNotNull(splash);
		assertEquals(View.VISIBLE, splash.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_logo).getVisibility());
	}
}
