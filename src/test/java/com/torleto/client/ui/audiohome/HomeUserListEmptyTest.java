package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home tab's list with no other user on the server shows the app's empty view. */
@RunWith(RobolectricTestRunner.class)
public class HomeUserListEmptyTest extends ServerTestSupport {

	@Test
	public void noOtherUsersShowsTheEmptyView() {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		main.findViewById(R.id.main_tab_2).performClick();
		HomeUserListTest.idle();
		View empty = main.findViewById(R.id.emptyView);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(0, HomeUserListTest.adapterOf(HomeUserListTest.findList(main.getWindow().getDecorView())).getData().size());
	}
}
