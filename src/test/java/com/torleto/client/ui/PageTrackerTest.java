package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Page views reach the analytics agent through PageTracker; a page without a name is not counted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageTrackerTest {
	@Test
	public void namedPagesAreTrackedAndUnnamedOnesSkipped() {
		int before = MobclickAgent.getEvents().size();
		PageTracker.trackPageStart("");
		PageTracker.trackPageStart(null);
		PageTracker.trackPageStart("SettingsPage");
		PageTracker.trackPageEnd("");
		PageTracker.trackPageEnd("SettingsPage");
		List<String> events = MobclickAgent.getEvents();
		assertEquals(before + 2, events.size());
		assertEquals("start:SettingsPage", events.get(before));
		assertEquals("end:SettingsPage", events.get(before + 1));
	}
}
