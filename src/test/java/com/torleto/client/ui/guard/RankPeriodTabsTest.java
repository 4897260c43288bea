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
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The rank screen's period tabs (the server's config names rankType 1): on the charm and the
 * wealth rank, the day, month and all-time tabs each rank the users by the gifts they received
 * (charm) or sent (wealth) within that period; the rows below the podium show the score.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

	/** The names on the podium (the top three) that the screen shows. */
	private static Set<String> podium(View root) {
		View top3 = HomeUserListTest.onScreen(root, R.id.ll_top3);
		HomeUserListTest.assertShown(top3);
		List<View> names = new ArrayList<>();
		collect(top3, R.id.tv_nick_name_top_item, names);
		Set<String> out = new TreeSet<>();
		for (View name : names) {
			HomeUserListTest.assertShown(name);
			out.add(((TextView) name).getText().toString());
		}
		return out;
	}

	/** The score lines of the list rows below the podium that the screen shows. */
	private static Set<String> scores(View root) {
		List<View> views = new ArrayList<>();
		collect(root, R.id.rank_list_item_score_tip_view, views);
		Set<String> out = new TreeSet<>();
		int[] at = new int[2];
		for (View score : views) {
			score.getLocationOnScreen(at);
			if (score.isShown() && score.getWidth() > 0 && at[0] >= 0 && at[0] < root.getWidth())
				out.add(((TextView) score).getText().toString());
		}
		return out;
	}

	/** Presses the period tab that the screen shows. */
	private static void period(View root, int id) {
		HomeUserListTest.press(HomeUserListTest.onScreen(root, id));
		HomeUserListTest.settle(root);
	}

	@Test
	public void charmAndWealthPeriodTabsRankByTheirPeriod() {
		long now = System.currentTimeMillis();
		// Three users received gifts today, one ten days ago and one two months ago, each from
		// their own giver.
		String[] names = {"Ann", "Bob", "Cid", "Dee", "Eve"};
		String[] givers = {"Gia", "Gus", "Gil", "Gwen", "Gabe"};
		double[] values = {300, 200, 100, 1000, 2000};
		long[] ats = {now, now, now, now - 10 * DAY, now - 60 * DAY};
		for (int i = 0; i < names.length; i++) {
			JSONObject u = server.state.addUser("1380000009" + (i + 1), "x");
			u.put("nickName", names[i]);
			JSONObject giver = server.state.addUser("1380000008" + (i + 1), "x");
			giver.put("nickName", givers[i]);
			gift(giver, u, values[i], ats[i]);
		}
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.rank_btn));
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(open != null);
		android.app.Activity rank = Robolectric.buildActivity(classOf(open), open).setup().get();
		View root = rank.getWindow().getDecorView();
		HomeUserListTest.settle(root);
		// The charm rank shows first, its period tabs above its podium, the day tab first.
		HomeUserListTest.assertShown(HomeUserListTest.onScreen(root, R.id.tab_bar_m));
		assertEquals(Set.of("Ann", "Bob", "Cid"), podium(root));
		period(root, R.id.third);
		assertEquals(Set.of("Dee", "Ann", "Bob"), podium(root));
		period(root, R.id.fourth);
		assertEquals(Set.of("Eve", "Dee", "Ann"), podium(root));
		HomeUserListTest.snap(root, "rank_charm_all");
		assertEquals(Set.of("Charm 200", "Charm 100"), scores(root));

		// The wealth rank lists the givers.
		HomeUserListTest.press(rank.findViewById(R.id.tv_down_rank));
		HomeUserListTest.settle(root);
		assertEquals(Set.of("Gia", "Gus", "Gil"), podium(root));
		period(root, R.id.third);
		assertEquals(Set.of("Gwen", "Gia", "Gus"), podium(root));
		period(root, R.id.fourth);
		assertEquals(Set.of("Gabe", "Gwen", "Gia"), podium(root));
		HomeUserListTest.snap(root, "rank_wealth_all");
		assertEquals(Set.of("Wealth 200", "Wealth 100"), scores(root));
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
