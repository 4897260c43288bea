package com.torleto.client.ui.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.entity.order.EntryItem;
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

/**
 * The rank button on the home tab opens the rank screen; its first page (charm, all time) shows the
 * users ranked by the gift value they received on the server: the top three above, the rest in the
 * list.
 */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest extends ServerTestSupport {

	private void gift(JSONObject from, JSONObject to, double value) {
		JSONObject sent = new JSONObject(true);
		sent.put("from", from.getLongValue("uid"));
		sent.put("toUid", to.getLongValue("uid"));
		sent.put("value", value);
		sent.put("at", System.currentTimeMillis());
		server.state.list("sentGifts").add(sent);
	}

	private static void collect(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), id, out);
	}

	@Test
	public void rankPageShowsUsersByGiftsReceived() {
		JSONObject giver = server.state.addUser("13800000050", "x");
		giver.put("nickName", "Giver");
		String[] names = {"Low", "Top", "Mid", "Second", "Least"};
		double[] values = {30, 500, 100, 200, 10};
		for (int i = 0; i < names.length; i++) {
			JSONObject u = server.state.addUser("1380000006" + i, "x");
			u.put("nickName", names[i]);
			gift(giver, u, values[i]);
		}
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		main.findViewById(R.id.main_tab_2).performClick();
		HomeUserListTest.idle();
		main.findViewById(R.id.rank_btn).performClick();
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(open != null);
		android.app.Activity rank = Robolectric.buildActivity(classOf(open), open).setup().get();
		HomeUserListTest.idle();
		List<String> top = new ArrayList<>();
		collect(rank.findViewById(R.id.ll_top3), R.id.tv_nick_name_top_item, top);
		assertEquals(3, top.size());
		// The podium: second, first, third.
		assertEquals("Second", top.get(0));
		assertEquals("Top", top.get(1));
		assertEquals("Mid", top.get(2));
		RecyclerView list = rank.findViewById(R.id.recyclerView);
		List<?> rest = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
		assertEquals(2, rest.size());
		assertEquals("Low", ((EntryItem) rest.get(0)).detail.nickname);
		assertEquals(30d, ((EntryItem) rest.get(0)).detail.latitude, 0.001);
		assertEquals("Least", ((EntryItem) rest.get(1)).detail.nickname);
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
