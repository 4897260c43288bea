package com.torleto.client.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom bar's tabs, with the stored session the server's login gave: each shows its page (its
 * pager on screen with a size, its own tabs above it) and MainTabUI.selectTab keeps the tab index
 * in sTabIndex (and the saved state) for the next start; the voice feed's empty guide refreshes,
 * the messages tab's guard page ranks the users the user guards.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabSwitchTest extends ServerTestSupport {

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id && v.isShown())
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	private static int top(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return at[1];
	}

	/** The one view of the id that the screen shows, with a size. */
	private static View shown(MainTabUI main, int id) {
		List<View> views = new ArrayList<>();
		collect(main.getWindow().getDecorView(), id, views);
		assertEquals(1, views.size());
		HomeUserListTest.assertShown(views.get(0));
		return views.get(0);
	}

	private static android.widget.TextView textIn(View v) {
		if (v instanceof android.widget.TextView)
			return (android.widget.TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.widget.TextView found = textIn(((ViewGroup) v).getChildAt(i));
			if (found != null && found.isShown())
				return found;
		}
		return null;
	}

	/** Where the tab pages end on the screen. */
	private static int pageEnd(MainTabUI main) {
		View pages = main.findViewById(R.id.frame_show);
		return top(pages) + pages.getHeight();
	}

	@Test
	public void eachTabShowsItsPage() {
		MainTabUI main = MainTabStartTest.restartWithStoredSession(server);
		// The login's IM token is the session secret that UserSession.isLoggedIn needs.
		assertTrue(UserSession.isLoggedIn());
		HomeUserListTest.idle();
		// After the login the voice tab shows: its feed pager under its own tabs.
		View pager = shown(main, R.id.pager);
		assertTrue("pager height " + pager.getHeight(), pager.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
		assertTrue(top(shown(main, R.id.tabs)) + shown(main, R.id.tabs).getHeight() <= top(pager));
		HomeUserListTest.assertShown(shown(main, R.id.me));
		HomeUserListTest.snap(main.getWindow().getDecorView(), "tab_voice");
		// Nobody holds a voice clip yet: the feed shows its empty guide; once someone does, its
		// refresh brings the card.
		JSONObject singer = server.state.addUser("13800000131", "x").fluentPut("nickName", "Singer");
		singer.put("signMedia", new JSONObject().fluentPut("url", "http://127.0.0.1/clip.aac").fluentPut("duration", 7000));
		assertTrue(ViewTexts.shows(shown(main, R.id.panel_empty_duide), main.getString(R.string.feed_user_not_empty)));
		HomeUserListTest.press(shown(main, R.id.refresh_panel));
		HomeUserListTest.idle();
		assertTrue(ViewTexts.shows(shown(main, R.id.user_feed_list), "Singer"));
		HomeUserListTest.snap(main.getWindow().getDecorView(), "tab_voice_refreshed");

		HomeUserListTest.press(main.findViewById(R.id.main_tab_3));
		HomeUserListTest.idle();
		assertEquals(2, MainTabUI.sTabIndex);
		// The messages tab: its pager under its tabs, the me entry above.
		pager = shown(main, R.id.pager);
		assertTrue("pager height " + pager.getHeight(), pager.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
		assertTrue(top(shown(main, R.id.tabs)) + shown(main, R.id.tabs).getHeight() <= top(pager));
		HomeUserListTest.assertShown(shown(main, R.id.me));
		HomeUserListTest.snap(main.getWindow().getDecorView(), "tab_messages");
		// Each tab's title whole on one line; the notice's words end left of its button.
		ViewGroup titles = (ViewGroup) ((ViewGroup) shown(main, R.id.tabs)).getChildAt(0);
		for (int i = 0; i < titles.getChildCount(); i++) {
			android.widget.TextView title = textIn(titles.getChildAt(i));
			assertEquals(title.getText() + " lines", 1, title.getLineCount());
		}
		View button = shown(main, R.id.permissionButton);
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		View notice = shown(main, R.id.tipView2);
		int[] noticeAt = new int[2];
		notice.getLocationOnScreen(noticeAt);
		assertTrue(noticeAt[0] + notice.getWidth() <= at[0]);
		assertTrue(pageEnd(main) <= top(main.findViewById(R.id.main_tab_3)));
		// Its second page ranks the users whom the user guards, by the gifts sent to them.
		JSONObject idol = server.state.addUser("13800000132", "x").fluentPut("nickName", "Idol");
		server.state.list("sentGifts").add(new JSONObject().fluentPut("from", server.state.userByName("13900000001").getLongValue("uid"))
				.fluentPut("toUid", idol.getLongValue("uid")).fluentPut("value", 50).fluentPut("at", System.currentTimeMillis()));
		ViewGroup strip = (ViewGroup) ((ViewGroup) shown(main, R.id.tabs)).getChildAt(0);
		HomeUserListTest.press(strip.getChildAt(1));
		HomeUserListTest.settle(main.getWindow().getDecorView());
		View guards = HomeUserListTest.onScreen(main.getWindow().getDecorView(), R.id.recycler_view);
		HomeUserListTest.assertShown(guards);
		assertTrue(ViewTexts.shows(guards, "Idol"));
		HomeUserListTest.snap(main.getWindow().getDecorView(), "tab_messages_guards");

		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		assertEquals(0, MainTabUI.sTabIndex);
		pager = shown(main, R.id.pager);
		assertTrue("pager height " + pager.getHeight(), pager.getHeight() > main.getWindow().getDecorView().getHeight() / 2);
		HomeUserListTest.assertShown(shown(main, R.id.me_btn));
		HomeUserListTest.assertShown(shown(main, R.id.rank_btn));
		HomeUserListTest.snap(main.getWindow().getDecorView(), "tab_home");
		// The tip bar ends above the bottom bar, and its close button takes it away.
		View tip = shown(main, R.id.gallery_layout);
		assertTrue(top(tip) + tip.getHeight() <= top(main.findViewById(R.id.main_tab_2)));
		HomeUserListTest.press(tip.findViewById(R.id.close_button));
		assertEquals(View.GONE, tip.getVisibility());

		// A tap on the voice button reaches its tab (the button itself is not clickable).
		HomeUserListTest.press(main.findViewById(R.id.main_tab_topic));
		HomeUserListTest.idle();
		assertEquals(1, MainTabUI.sTabIndex);
		HomeUserListTest.assertShown(shown(main, R.id.me_card));
	}

	@Test
	public void theVoiceTabsPublishButtonAsksForTheAgreementOnce() throws Exception {
		MainTabUI main = MainTabStartTest.restartWithStoredSession(server);
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.main_tab_topic));
		HomeUserListTest.idle();
		// The voice tab's posts page offers the publish button.
		HomeUserListTest.press(((ViewGroup) ((ViewGroup) shown(main, R.id.tabs)).getChildAt(0)).getChildAt(1));
		HomeUserListTest.settle(main.getWindow().getDecorView());
		HomeUserListTest.press(shown(main, R.id.me_contribute));
		android.content.Intent open = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		android.app.Activity page = org.robolectric.Robolectric.buildActivity(
				Class.forName(open.getComponent().getClassName()).asSubclass(android.app.Activity.class), open).setup().get();
		HomeUserListTest.idle();
		android.app.Dialog agreement = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(agreement.isShowing());
		// The agreement is a card of its own over the page, its check box and its button shown.
		com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(page, agreement, "publish_agreement");
		assertTrue(((View) agreement.findViewById(R.id.card_content).getParent().getParent().getParent()).getBackground() != null);
		HomeUserListTest.press(agreement.findViewById(R.id.card_check));
		HomeUserListTest.press(agreement.findViewById(R.id.first_option));
		HomeUserListTest.idle();
		assertTrue(com.torleto.client.storage.TipsPreferences.isDynamicContributeAgree());
	}
}
