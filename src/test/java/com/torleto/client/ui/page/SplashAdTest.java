package com.torleto.client.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.list.ConfigItemSmall;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import appserver.endpoints.AdEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The splash page's ad slot, as the config answer stores it and SplashPage.loadAdConfig reads it:
 * picture, link and seconds shown; a slot without a time shows for 3 seconds and one whose status
 * is not 1 is off. The server's splash ad, stored at one start, shows at the next with its
 * countdown, and its skip button goes on to the main tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdTest extends ServerTestSupport {

	@Test
	public void storedAdSlotGivesPictureLinkAndSeconds() {
		AppPreferences.setSplashAd("{\"url\":\"http://127.0.0.1/ad.png\",\"link\":\"http://127.0.0.1/go\",\"time\":5,\"status\":1}");
		ConfigItemSmall ad = AppPreferences.getSplashAd();
		assertEquals("http://127.0.0.1/ad.png", ad.url);
		assertEquals("http://127.0.0.1/go", ad.link);
		assertEquals(5, ad.time);
		assertTrue(ad.enabled);
	}

	@Test
	public void slotWithoutTimeOrStatusShowsThreeSecondsAndIsOff() {
		AppPreferences.setSplashAd("{\"url\":\"http://127.0.0.1/ad.png\"}");
		ConfigItemSmall ad = AppPreferences.getSplashAd();
		assertEquals(3, ad.time);
		assertFalse(ad.enabled);
		assertTrue(app.json.StringUtils.isEmpty(ad.link));
	}

	@Test
	public void serversSplashAdShowsAtTheNextStartAndSkipsToTheTabs() {
		JSONObject ad = new JSONObject(true);
		ad.put("version", 1);
		ad.put("url", "http://127.0.0.1/ad.png");
		ad.put("link", "http://127.0.0.1/go");
		ad.put("time", 5);
		ad.put("status", 1);
		AdEndpoints.placeAd(server, "tSplash", ad);
		MainTabStartTestAccess.restartWithStoredSession(server);
		assertEquals("http://127.0.0.1/ad.png", AppPreferences.getSplashAd().url);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainTabUI main = Robolectric.buildActivity(MainTabUI.class, launch).setup().get();
		View skip = main.findViewById(R.id.layout_skip);
		for (int i = 0; i < 100 && !skip.isShown(); i++)
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		HomeUserListTest.assertShown(main.findViewById(R.id.image_logo));
		String countdown = ((TextView) main.findViewById(R.id.text_countdown)).getText().toString();
		assertTrue(countdown, countdown.matches(".*[1-5].*"));
		HomeUserListTest.snap(main.getWindow().getDecorView(), "splash_ad");
		HomeUserListTest.press(skip);
		HomeUserListTest.idle();
		HomeUserListTest.assertShown(main.findViewById(R.id.mainBarMenu));
	}
}
