package com.torleto.client.ui.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rank screen's period tabs (the server's config names rankType 1): the day, month and all-time
 * tabs each rank the users by the gifts they received within that period.
 */
@RunWith(RobolectricTestRunner.class)
public class RankPeriodTabsTest extends ServerTestSupport {
	private static final long DAY = 24L * 3600L * 1000L;

	private void gift(JSONObject from, JSONObject to, double value, long at) {
		JSONObject sent = new JSONObject(true);
		sent.put("from", from.getLongValue("uid"));
		sent.put("toUid", to.getLongValue("uid"));
		sent.put("value", value);
		sent.put("at", at);
		server.state.list("sentGifts").add(sent);
	}

	private static void collect(View v, int id, List<View> out) {
		if (v.getId() == id)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	/** The names on one rank page's podium (its top three). */
	private static Set<String> podium(View top3) {
		List<View> names = new ArrayList<>();
		collect(top3, R.id.tv_nick_name_top_item, names);
		Set<String> out = new TreeSet<>();
		for (View name : names) {
			String text = ((TextView) name).getText().toString();
			if (name.isShown() && !text.isEmpty())
				out.add(text);
		}
		return out;
	}

	@Test
	public void periodTabsRankByTheirPeriod() {
		JSONObject giver = server.state.addUser("13800000090", "x");
		long now = System.currentTimeMillis();
		// Three users received gifts today, one ten days ago and one two months ago.
		String[] names = {"Ann", "Bob", "Cid", "Dee", "Eve"};
		double[] values = {300, 200, 100, 1000, 2000};
		long[] ats = {now, now, now, now - 10 * DAY, now - 60 * DAY};
		for (int i = 0; i < names.length; i++) {
			JSONObject u = server.state.addUser("1380000009" + (i + 1), "x");
			u.put("nickName", names[i]);
			gift(giver, u, values[i], ats[i]);
		}
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		main.findViewById(R.id.main_tab_2).performClick();
		HomeUserListTest.idle();
		main.findViewById(R.id.rank_btn).performClick();
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(open != null);
		android.app.Activity rank = Robolectric.buildActivity(classOf(open), open).setup().get();
		HomeUserListTest.idle();
		// The period tabs show, the day tab first.
		assertEquals(View.VISIBLE, rank.findViewById(R.id.tab_bar_m).getVisibility());
		rank.findViewById(R.id.third).performClick();
		HomeUserListTest.idle();
		rank.findViewById(R.id.fourth).performClick();
		HomeUserListTest.idle();
		// The charm ranks' period pages (in the first pager): day, week, month, all.
		List<View> pagers = new ArrayList<>();
		collect(rank.getWindow().getDecorView(), R.id.pager_m, pagers);
		List<View> pages = new ArrayList<>();
		collect(pagers.get(0), R.id.ll_top3, pages);
		List<Set<String>> shown = new ArrayList<>();
		for (View page : pages)
			shown.add(podium(page));
		assertTrue(String.valueOf(shown), shown.contains(Set.of("Ann", "Bob", "Cid")));
		assertTrue(String.valueOf(shown), shown.contains(Set.of("Dee", "Ann", "Bob")));
		assertTrue(String.valueOf(shown), shown.contains(Set.of("Eve", "Dee", "Ann")));
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends android.app.Activity> classOf(Intent intent) {
		try {
			return (Class<? extends android.app.Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
