package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's second page (HomeTabPage) as its pager shows it: its filter tabs (the app's own
 * list when the server names none), the first of them listing the server's users.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabPageTest extends ServerTestSupport {

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	@Test
	public void secondPageListsUsersUnderItsTabs() {
		for (int i = 0; i < 3; i++)
			server.state.addUser("1380000012" + i, "x").put("nickName", "Tab" + i);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		main.findViewById(R.id.main_tab_2).performClick();
		HomeUserListTest.idle();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		HomeUserListTest.idle();
		List<View> pagers = new ArrayList<>();
		collect(main.getWindow().getDecorView(), R.id.layoutBanner, pagers);
		assertEquals(1, pagers.size());
		ViewPager tabs = (ViewPager) pagers.get(0);
		// The app's own filter list: All, New, Popular, Nearby, Voice (and Video where allowed).
		assertTrue(tabs.getAdapter().getCount() >= 5);
		List<View> lists = new ArrayList<>();
		collect(tabs, R.id.recycler_view, lists);
		BaseQuickAdapter<?, ?> shown = null;
		StringBuilder seen = new StringBuilder("tabs " + tabs.getAdapter().getCount() + " lists " + lists.size());
		for (View list : lists) {
			seen.append(' ').append(((RecyclerView) list).getAdapter());
			RecyclerView.Adapter<?> a = ((RecyclerView) list).getAdapter();
			if (a instanceof BaseQuickAdapter && ((BaseQuickAdapter<?, ?>) a).getData().size() > 0)
				shown = (BaseQuickAdapter<?, ?>) a;
		}
		assertNotNull(seen.toString(), shown);
		List<String> names = new ArrayList<>();
		for (Object o : shown.getData())
			names.add(((UserDetail) o).nickname);
		assertTrue(String.valueOf(names), names.containsAll(List.of("Tab0", "Tab1", "Tab2")));
	}
}
