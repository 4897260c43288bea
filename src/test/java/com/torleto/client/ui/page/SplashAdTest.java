package com.torleto.client.ui.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torleto.client.list.ConfigItemSmall;
import com.torleto.client.storage2.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash page's ad slot, as the config answer stores it and SplashPage.loadAdConfig reads it:
 * picture, link and seconds shown; a slot without a time shows for 3 seconds and one whose status
 * is not 1 is off.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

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
}
