package com.torleto.client.ui.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The own page (HomePage) as the home tab's me button opens it: its counts open their lists, its
 * menu scrolls into view and follows the rank kind that the server's config names (rankType 1
 * gives the first talk entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest extends ServerTestSupport {

	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** The own page, as the home tab's me button opens it. */
	static android.app.Activity openHomePage(MainTabUI main) throws Exception {
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.me_btn));
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(open != null);
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity me = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		return me;
	}

	/** The page the view's tap opens (the started activity's ViewType). */
	private static String opens(android.app.Activity me, int id) {
		HomeUserListTest.press(me.findViewById(id));
		Intent open = Shadows.shadowOf(me).getNextStartedActivity();
		assertTrue(open != null);
		return open.getStringExtra("ViewType") + " " + open.getIntExtra("content", -1);
	}

	/**
	 * The own page shows the nickname and the follow, fans and like counts, each opening its list;
	 * the menu (as the configured rank kind gives it) below the screen scrolls into view and its
	 * rows open their pages.
	 */
	@Test
	public void countsOpenTheirListsAndTheMenuScrolls() throws Exception {
		android.app.Activity me = openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
		View root = me.getWindow().getDecorView();
		HomeUserListTest.snap(root, "me_page");
		// The menu follows the configured rank kind.
		assertTrue(shows(root, me.getString(R.string.user_profile_pub_talk)));
		assertFalse(shows(root, me.getString(R.string.user_profile_pub_talk1)));
		HomeUserListTest.assertShown(me.findViewById(R.id.nickname));
		assertEquals("Ann", ((TextView) me.findViewById(R.id.nickname)).getText().toString());
		for (int id : new int[] {R.id.txt_follow_count, R.id.txt_fans_count, R.id.txt_like_count})
			HomeUserListTest.assertShown(me.findViewById(id));
		assertEquals("VUserFollowAndFans 0", opens(me, R.id.follow_and_fans));
		assertEquals("VUserFollowAndFans 1", opens(me, R.id.ll_follow_and_fans));
		assertEquals("VUserPraise -1", opens(me, R.id.pragise));
		// The last menu row lies below the screen until the page scrolls.
		List<View> rows = new ArrayList<>();
		collectRows(me.findViewById(R.id.group_three), rows);
		View feedback = rows.get(rows.size() - 1);
		int[] at = new int[2];
		feedback.getLocationOnScreen(at);
		assertTrue(at[1] + feedback.getHeight() > root.getHeight());
		((android.widget.ScrollView) me.findViewById(R.id.userInfo).getParent().getParent()).fullScroll(View.FOCUS_DOWN);
		HomeUserListTest.settle(root);
		feedback.getLocationOnScreen(at);
		assertTrue(at[1] + feedback.getHeight() <= root.getHeight());
		HomeUserListTest.snap(root, "me_page_scrolled");
		HomeUserListTest.press(feedback);
		Intent open = Shadows.shadowOf(me).getNextStartedActivity();
		assertTrue(open != null);
	}

	private static void collectRows(View v, List<View> out) {
		if (v.getId() == R.id.setting_item_click_area)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectRows(((ViewGroup) v).getChildAt(i), out);
	}

}
