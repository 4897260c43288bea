package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;

import com.torleto.client.ServerTestSupport;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** An "index" extra out of the three tabs' range, as a push may carry, opens the middle tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTabIndexTest extends ServerTestSupport {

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
