package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home list's header (SoulMatchLayout) as the home tab shows it: the entries the server's
 * config lists ("funbtns"), each opening its page.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HomeHeaderTest extends ServerTestSupport {

	/** The activity that the view's tap starts (from its activity or the application), opened as the system does. */
	private static android.app.Activity opened(android.app.Activity from, String viewType) throws Exception {
		android.content.Intent next = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		if (next == null)
			next = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(next != null);
		assertEquals(viewType, next.getStringExtra("ViewType"));
		return CallSelectViewTest.start(next);
	}

	/** The page shows its title, and its Back closes it. */
	/** Where the view stands on the screen. */
	private static android.graphics.Rect box(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	private static void titledWithBack(android.app.Activity page, String title, int back) {
		View root = page.getWindow().getDecorView();
		assertTrue(title, com.torleto.client.ui.ViewTexts.shows(root, title));
		HomeUserListTest.press(page.findViewById(back));
		HomeUserListTest.idle();
		assertTrue(page.isFinishing());
	}

	/**
	 * The home list's header shows the entries the server's config lists, two to a row: the random
	 * match puts the user in the server's match queue, the own card sends a picked cover for review,
	 * and the two recommend entries (find friends, by tag) list the server's users.
	 */
	/** Presses a header entry that opens VDouTaRecommend; its titled list shows Bob and Back closes it. */
	private static void listShowsBob(android.app.Activity main, android.view.View root, int entry, String shot, int title) throws Exception {
		HomeUserListTest.press(HomeUserListTest.onScreen(root, entry));
		android.app.Activity list = opened(main, "VDouTaRecommend");
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> com.torleto.client.ui.ViewTexts.shows(list.getWindow().getDecorView(), "Bob"));
		HomeUserListTest.snap(list.getWindow().getDecorView(), shot);
		assertTrue(com.torleto.client.ui.ViewTexts.shows(list.getWindow().getDecorView(), "Bob"));
		titledWithBack(list, list.getString(title), R.id.iv_back);
	}

	@Test
	public void headerEntriesOpenTheirPagesWhoseActionsReachTheServer() throws Exception {
		server.state.addUser("13800000021", "x").put("nickName", "Bob");
		// the device: its position (find friends lists by distance) and the permissions granted
		System.setProperty("amap.location", "30.2741,120.1551");
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA,
				android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		View root = main.getWindow().getDecorView();
		int[] entries = {R.id.soul_match_entry, R.id.my_card_entry, R.id.recommend_entry, R.id.recommend_second_entry};
		for (int id : entries)
			HomeUserListTest.assertShown(HomeUserListTest.onScreen(root, id));
		// two to a row
		assertEquals(HomeUserListTest.onScreen(root, R.id.soul_match_entry).getParent().getParent().getParent(), HomeUserListTest.onScreen(root, R.id.my_card_entry).getParent().getParent().getParent());
		HomeUserListTest.snap(root, "home_header");

		// the random match: its start puts the user in the match queue, its stop takes them out
		HomeUserListTest.press(HomeUserListTest.onScreen(root, R.id.soul_match_entry));
		android.app.Activity match = opened(main, "VSoulMatch");
		HomeUserListTest.snap(match.getWindow().getDecorView(), "header_match");
		HomeUserListTest.press(match.findViewById(R.id.call_select_btn_single));
		HomeUserListTest.press(match.findViewById(R.id.call_select_btn_start_call));
		HomeUserListTest.idle();
		java.util.List<com.alibaba.fastjson.JSONObject> queue = server.state.list("matchQueue");
		assertEquals(1, queue.size());
		HomeUserListTest.press(match.findViewById(R.id.call_select_btn_stop_call));
		HomeUserListTest.idle();
		HomeUserListTest.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
		HomeUserListTest.idle();
		assertEquals(0, queue.size());
		titledWithBack(match, match.getString(R.string.soul_entry_match), R.id.call_select_btn_back);

		// the own card: a picked cover is uploaded and sent for review
		com.torleto.client.widget.ImageSelect.ImagePickSupport.width = 600;
		com.torleto.client.widget.ImageSelect.ImagePickSupport.height = 600;
		com.torleto.client.widget.ImageSelect.ImagePickSupport.addPhotos();
		HomeUserListTest.press(HomeUserListTest.onScreen(root, R.id.my_card_entry));
		android.app.Activity card = opened(main, "VMyCard");
		HomeUserListTest.snap(card.getWindow().getDecorView(), "header_card");
		HomeUserListTest.press(card.findViewById(R.id.header_layout));
		com.torleto.client.widget.ImageSelect.ImagePickSupport.pickInGrid(card, 1);
		HomeUserListTest.idle();
		HomeUserListTest.press(card.findViewById(R.id.voice_action_view));
		com.alibaba.fastjson.JSONObject ann = server.state.userByName("13900000001");
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(card::isFinishing);
		assertTrue(card.isFinishing());
		assertEquals(2, ann.getIntValue("cpStatus"));
		assertEquals(server.state.list("files").get(0).getString("url"), ann.getString("cpCoverUrl"));
		HomeUserListTest.press(HomeUserListTest.onScreen(root, R.id.my_card_entry));
		card = opened(main, "VMyCard");
		HomeUserListTest.idle();
		HomeUserListTest.assertShown(card.findViewById(R.id.voice_type_view));
		// the caption, the picked cover and the review badge each stand apart
		HomeUserListTest.snap(card.getWindow().getDecorView(), "header_card_cover");
		assertEquals(View.GONE, card.findViewById(R.id.placeholder_image).getVisibility());
		View[] parts = {card.findViewById(R.id.cover_caption), card.findViewById(R.id.avatar_image), card.findViewById(R.id.voice_type_view)};
		for (int i = 0; i < parts.length; i++) {
			HomeUserListTest.assertShown(parts[i]);
			for (int j = 0; j < i; j++)
				assertTrue(i + " over " + j, !android.graphics.Rect.intersects(box(parts[i]), box(parts[j])));
		}
		titledWithBack(card, card.getString(R.string.card_page_title), R.id.title_back_button);

		// find friends, and by tag with no tag picked: each list shows the server's users
		listShowsBob(main, root, R.id.recommend_entry, "header_find_friends", R.string.find_friend);
		listShowsBob(main, root, R.id.recommend_second_entry, "header_by_tag", R.string.group_chat);
		System.clearProperty("amap.location");
	}
}
