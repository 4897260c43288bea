package com.torleto.client.ui.page.home;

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

/**
 * The own page (HomePage) as the home tab's me button opens it: its menu follows the rank kind
 * that the server's config names (rankType 1 gives the first talk entry).
 */
@RunWith(RobolectricTestRunner.class)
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
	public static android.app.Activity openHomePage(MainTabUI main) throws Exception {
		main.findViewById(R.id.main_tab_2).performClick();
		HomeUserListTest.idle();
		main.findViewById(R.id.me_btn).performClick();
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(open != null);
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity me = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		return me;
	}

	@Test
	public void menuFollowsTheConfiguredRankKind() throws Exception {
		android.app.Activity me = openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
		View root = me.getWindow().getDecorView();
		assertTrue(shows(root, me.getString(R.string.user_profile_pub_talk)));
		assertFalse(shows(root, me.getString(R.string.user_profile_pub_talk1)));
	}
}
