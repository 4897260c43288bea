package com.torleto.client.ui.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.UserSession;
import com.torleto.client.model.param.CollectionParam;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.audiohome.HomeUserListTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The own page's collection entry (menu item 12, VMyCollentList): it opens the collection list
 * (UserDynamicPage), which shows the posts the user collected on the server (getCollection.php).
 * No page of the app sends the collect request (ApiRequests.setCollection), so the test sends it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HomePageCollectionTest extends ServerTestSupport {

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void collectionMenuListsTheCollectedPosts() throws Exception {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		long bob = server.state.addUser("13900000002", "x").getLongValue("uid");
		for (String text : new String[]{"kept one", "not kept", "kept two"}) {
			JSONObject post = new JSONObject(true);
			post.put("id", server.state.nextId());
			post.put("uid", bob);
			post.put("status", 1);
			post.put("content", text);
			server.state.list("dynamic").add(0, post);
			if (text.startsWith("kept")) {
				CollectionParam collect = new CollectionParam();
				collect.id = post.getString("id");
				collect.model = "UserDynamic";
				collect.status = "1";
				assertTrue(ApiRequests.setCollection(collect).isSuccess());
			}
		}
		assertEquals(2, server.state.list("collections:" + UserSession.userId).size());
		android.app.Activity me = HomePageTest.openHomePage(main);
		View row = find(me.getWindow().getDecorView(), me.getString(R.string.collection));
		while (row.getId() != R.id.setting_item_click_area)
			row = (View) row.getParent();
		row.performClick();
		Intent open = Shadows.shadowOf(me).getNextStartedActivity();
		assertEquals("VMyCollentList", open.getStringExtra("ViewType"));
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity list = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		assertFalse(list.isFinishing());
		View root = list.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		assertTrue(HomePageTest.shows(root, "kept one") && HomePageTest.shows(root, "kept two"));
		assertFalse(HomePageTest.shows(root, "not kept"));
		HomeUserListTest.snap(root, "collection_list");
		// titled with the menu's word, and a Back a finger can take
		assertTrue(find(root, me.getString(R.string.collection)).isShown());
		View back = list.findViewById(R.id.title_bar_left_button);
		assertTrue(back.getWidth() + "x" + back.getHeight(), back.getWidth() >= 48 && back.getHeight() >= 48);
	}
}
