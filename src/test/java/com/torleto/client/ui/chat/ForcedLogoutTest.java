package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The server ends a session through the IM service (event 100057, as NoticeEndpoints sends its
 * notices from a system account): the app logs the user out and shows the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedLogoutTest extends NoticeTestSupport {
	@Test
	public void aForcedLogoutFromTheServerLogsOutAndOpensLogin() {
		startLoggedIn();
		startedPages();

		JSONObject result = new JSONObject();
		result.put("msg", "signed in elsewhere");
		serverEvent(100057, result);

		// the IM message is handled on the app's bridge thread: wait for the login page it opens
		List<String> after = new ArrayList<>();
		ConversationListTest.await(() -> {
			after.addAll(startedPages());
			return !UserSession.isLoggedIn() && after.contains("UiNewRegisiterGroup");
		});
		assertFalse(UserSession.isLoggedIn());
		assertEquals(0L, UserSession.userId.longValue());
		assertEquals(1, java.util.Collections.frequency(after, "UiNewRegisiterGroup")); // one login screen
	}

	private static List<String> startedPages() {
		List<String> pages = new ArrayList<>();
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			pages.add(next.getComponent() == null ? "" : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		}
		return pages;
	}
}
