package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tab's second page (HomeTabPage) as its pager shows it: its kind tabs (the app's own
 * list when the server names none) each list the server's users in their own order, and the All
 * tab, tapped again, filters by sex and age.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTabPageTest extends ServerTestSupport {

	static void collect(View v, int id, List<View> out) {
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	private static View tab(View tabs, String title) {
		List<View> all = new ArrayList<>();
		collect(tabs, View.NO_ID, all);
		for (View v : all)
			if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
				return v;
		throw new AssertionError("no tab " + title);
	}

	/** The list on screen and the names its rows show, top to bottom. */
	private static List<String> shownNames(View root) {
		HomeUserListTest.settle(root);
		List<View> lists = new ArrayList<>();
		collect(root, R.id.recycler_view, lists);
		for (View list : lists) {
			// The kind pager's page in view: the one at the pager's scroll position.
			View page = list;
			while (page.getParent() instanceof View && ((View) page.getParent()).getId() != R.id.layoutBanner)
				page = (View) page.getParent();
			if (list.isShown() && page.getLeft() == ((View) page.getParent()).getScrollX()) {
				HomeUserListTest.assertShown(list);
				BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter();
				List<String> names = new ArrayList<>();
				for (Object o : adapter.getData())
					names.add(((UserDetail) o).nickname);
				// The first row is on screen, sized, with its name.
				View row = ((RecyclerView) list).findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView;
				HomeUserListTest.assertShown(row);
				assertTrue(names.get(0), com.torleto.client.ui.ViewTexts.shows(row, names.get(0)));
				return names;
			}
		}
		StringBuilder seen = new StringBuilder();
		for (View list : lists) {
			View page = list;
			while (page.getParent() instanceof View && ((View) page.getParent()).getId() != R.id.layoutBanner)
				page = (View) page.getParent();
			seen.append(" [").append(page.getLeft()).append('/').append(((View) page.getParent()).getScrollX()).append(' ').append(list.isShown()).append(' ').append(list.getVisibility()).append(' ').append(((RecyclerView) list).getAdapter() == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount()).append(']');
		}
		throw new AssertionError("no list on screen" + seen);
	}

	private JSONObject user(String phone, String name, int sex, String birthday, double profit) {
		JSONObject u = server.state.addUser(phone, "x");
		u.put("nickName", name);
		u.put("sex", sex);
		u.put("birthday", birthday);
		u.put("profit", profit);
		return u;
	}

	@Test
	public void kindTabsListUsersInTheirOrderAndAllFiltersBySexAndAge() {
		int year = java.time.LocalDate.now().getYear();
		user("13800000121", "Al", 1, (year - 26) + "-01-02", 50).fluentPut("la", 30.0).fluentPut("lo", 120.0);
		user("13800000122", "Bea", 2, (year - 36) + "-01-02", 300).fluentPut("la", 40.0).fluentPut("lo", 130.0);
		user("13800000123", "Cy", 2, (year - 23) + "-01-02", 100);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		server.state.userByName("13900000001").fluentPut("la", 30.01).fluentPut("lo", 120.01);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		HomeUserListTest.idle();
		View root = main.getWindow().getDecorView();
		View tabs = main.findViewById(R.id.tabLayoutPage);
		HomeUserListTest.assertShown(tabs);
		assertEquals(List.of("Cy", "Bea", "Al"), shownNames(root));
		HomeUserListTest.snap(root, "home_kinds_all");

		HomeUserListTest.press(tab(tabs, "New"));
		HomeUserListTest.idle();
		assertEquals(List.of("Cy", "Bea", "Al"), shownNames(root));
		HomeUserListTest.press(tab(tabs, "Popular"));
		HomeUserListTest.idle();
		assertEquals(List.of("Bea", "Cy", "Al"), shownNames(root));
		HomeUserListTest.snap(root, "home_kinds_popular");
		HomeUserListTest.press(tab(tabs, "Nearby"));
		HomeUserListTest.idle();
		assertEquals(List.of("Al", "Bea", "Cy"), shownNames(root));
		HomeUserListTest.snap(root, "home_kinds_nearby");
		HomeUserListTest.press(tab(tabs, "Voice"));
		HomeUserListTest.idle();
		assertEquals(List.of("Cy", "Bea", "Al"), shownNames(root));
		HomeUserListTest.press(tab(tabs, "Video"));
		HomeUserListTest.idle();
		assertEquals(List.of("Cy", "Bea", "Al"), shownNames(root));
		HomeUserListTest.snap(root, "home_kinds_video");

		// The All tab tapped while it shows opens the filter: women from 20 to 30.
		HomeUserListTest.press(tab(tabs, "All"));
		HomeUserListTest.idle();
		HomeUserListTest.press(tab(tabs, "All"));
		HomeUserListTest.idle();
		android.app.Dialog filter = ShadowDialog.getLatestDialog();
		assertTrue(filter != null && filter.isShowing());
		View panel = filter.getWindow().getDecorView();
		HomeUserListTest.snap(panel, "home_filter");
		assertEquals("Filter", ((android.widget.TextView) filter.findViewById(R.id.titleText)).getText().toString());
		List<View> groups = new ArrayList<>();
		collect(panel, View.NO_ID, groups);
		RadioGroup sex = null;
		List<EditText> ages = new ArrayList<>();
		for (View v : groups) {
			if (v instanceof RadioGroup && sex == null)
				sex = (RadioGroup) v;
			if (v instanceof EditText)
				ages.add((EditText) v);
		}
		assertNotNull(sex);
		HomeUserListTest.press(sex.getChildAt(2));
		// The age pair comes after the chat number field.
		HomeUserListTest.assertShown(ages.get(1));
		ages.get(1).setText("20");
		ages.get(2).setText("30");
		HomeUserListTest.press(filter.findViewById(R.id.sendButton));
		HomeUserListTest.idle();
		assertEquals(List.of("Cy"), shownNames(root));

		// Near my location, at the panel's foot once it is scrolled, asks for the user's own place first.
		HomeUserListTest.press(tab(tabs, "All"));
		HomeUserListTest.idle();
		filter = ShadowDialog.getLatestDialog();
		View near = tab(filter.getWindow().getDecorView(), main.getString(R.string.share_item_location));
		android.widget.ScrollView scroll = (android.widget.ScrollView) near.getParent().getParent();
		scroll.fullScroll(View.FOCUS_DOWN);
		HomeUserListTest.settle(filter.getWindow().getDecorView());
		assertTrue(near.getBottom() - scroll.getScrollY() <= scroll.getHeight() && near.getHeight() >= 24);
		HomeUserListTest.snap(filter.getWindow().getDecorView(), "home_filter_near");
		HomeUserListTest.press(near);
		HomeUserListTest.press(filter.findViewById(R.id.sendButton));
		HomeUserListTest.idle();
		assertTrue(com.torleto.client.ui.ViewTexts.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				main.getString(R.string.info_need_opened_location_service_retry)));
	}
}
