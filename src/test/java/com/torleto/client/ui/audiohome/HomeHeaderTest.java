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
		// destroyed, as the system does with a closed page: its pages hear no more of the app's events
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
	}

	/**
	 * The home list's header shows the entries the server's config lists, two to a row: the random
	 * match puts the user in the server's match queue, the own card sends a picked cover for review,
	 * and the two recommend entries (find friends, by tag) list the server's users.
	 */
	static final String[] NAMES = {"Bob", "Carol", "Dave", "Eve", "Fay"};

	/** Presses a header entry that opens VDouTaRecommend; its list shows the named users on one screen, each whole. */
	private static android.app.Activity listShowsUsers(android.app.Activity main, android.view.View root, int entry, String shot, String... names) throws Exception {
		HomeUserListTest.press(HomeUserListTest.onScreen(root, entry));
		android.app.Activity list = opened(main, "VDouTaRecommend");
		View page = list.getWindow().getDecorView();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> com.torleto.client.ui.ViewTexts.shows(page, "Bob"));
		HomeUserListTest.settle(page);
		HomeUserListTest.snap(page, shot);
		shownWhole(page, names);
		return list;
	}

	/** Whether the page lists just these of NAMES. */
	private static boolean listsJust(View page, java.util.List<String> names) {
		for (String name : NAMES)
			if (com.torleto.client.ui.ViewTexts.shows(page, name) != names.contains(name))
				return false;
		return true;
	}

	/** The position line of the named user's row. */
	private static String town(View page, String name) {
		java.util.List<View> rows = new java.util.ArrayList<>();
		HomeTabPageTest.collect(page, R.id.tv_my_friend_item_user_name, rows);
		for (View v : rows)
			for (View row = v; row.getParent() instanceof View; row = (View) row.getParent())
				if (name.equals(((android.widget.TextView) v).getText().toString()) && row.findViewById(R.id.tv_my_friend_item_user_town) != null)
					return ((android.widget.TextView) row.findViewById(R.id.tv_my_friend_item_user_town)).getText().toString();
		return null;
	}

	/** Each name is on a shown row, its text whole within the screen. */
	static void shownWhole(View page, String... names) {
		java.util.List<View> rows = new java.util.ArrayList<>();
		HomeTabPageTest.collect(page, R.id.tv_my_friend_item_user_name, rows);
		for (String name : names) {
			View found = null;
			for (View v : rows)
				if (name.equals(((android.widget.TextView) v).getText().toString()))
					found = v;
			assertTrue(name, found != null);
			HomeUserListTest.assertShown(found);
			android.graphics.Rect seen = new android.graphics.Rect();
			assertTrue(name + " on screen", found.getGlobalVisibleRect(seen) && seen.height() == found.getHeight());
		}
	}

	@Test
	public void headerEntriesOpenTheirPagesWhoseActionsReachTheServer() throws Exception {
		int year = java.time.LocalDate.now().getYear();
		int[] age = {25, 32, 28, 22, 30};
		// the positions their phones sent 10 minutes, 2 hours, 2 days and 5 days ago, 1 to 4 km north
		// of the device's; Fay sent none
		long[] sent = {600, 7200, 172800, 432000};
		for (int i = 0; i < NAMES.length; i++) {
			com.alibaba.fastjson.JSONObject user = server.state.addUser("1380000002" + i, "x").fluentPut("nickName", NAMES[i]).fluentPut("birthday", (year - age[i]) + "-01-02");
			if (i < sent.length)
				user.fluentPut("la", 30.2741 + 0.009 * (i + 1)).fluentPut("lo", 120.1551).fluentPut("lbsAt", System.currentTimeMillis() / 1000 - sent[i]);
		}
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
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> queue.size() == 1);
		assertEquals(1, queue.size());
		HomeUserListTest.press(match.findViewById(R.id.call_select_btn_stop_call));
		HomeUserListTest.idle();
		HomeUserListTest.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialogs_btn_ok_layout));
		HomeUserListTest.idle();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(queue::isEmpty);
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

		// find friends: the users whose position was sent within the filter's stored 3 days, each with
		// its distance; the filter's choices name the windows, each whole on one line, and each lists
		// the users within it (the last with ages 20 to 30, which leaves Carol out)
		android.app.Activity friends = listShowsUsers(main, root, R.id.recommend_entry, "header_find_friends", "Bob", "Carol", "Dave");
		View list = friends.getWindow().getDecorView();
		assertTrue(listsJust(list, java.util.Arrays.asList("Bob", "Carol", "Dave")));
		assertTrue(town(list, "Bob"), town(list, "Bob").startsWith("1km·"));
		assertTrue(town(list, "Dave"), town(list, "Dave").startsWith("3km·"));
		String[][] within = {{"Bob"}, {"Bob"}, {"Bob", "Carol"}, {"Bob", "Dave"}};
		for (int pick = 0; pick < within.length; pick++) {
			HomeUserListTest.press(friends.findViewById(R.id.fcp_add));
			HomeUserListTest.idle();
			android.app.Dialog filter = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			View panel = filter.getWindow().getDecorView();
			HomeUserListTest.settle(panel);
			java.util.List<View> plain = new java.util.ArrayList<>();
			HomeTabPageTest.collect(panel, View.NO_ID, plain);
			android.widget.RadioGroup distance = (android.widget.RadioGroup) plain.stream().filter(v -> v instanceof android.widget.RadioGroup).findFirst().get();
			String[] choices = friends.getResources().getStringArray(R.array.share_item_lbs_options);
			if (pick == 0) {
				HomeUserListTest.snap(panel, "header_find_friends_filter");
				for (int i = 0; i < choices.length; i++) {
					android.widget.RadioButton choice = (android.widget.RadioButton) distance.getChildAt(i);
					HomeUserListTest.assertShown(choice);
					assertEquals(choices[i], choice.getText().toString());
					assertEquals(choices[i], 1, choice.getLineCount());
					android.graphics.Rect seen = new android.graphics.Rect();
					assertTrue(choices[i], choice.getGlobalVisibleRect(seen) && seen.width() == choice.getWidth()
							&& choice.getLayout().getLineWidth(0) <= choice.getWidth() - choice.getTotalPaddingLeft() - choice.getTotalPaddingRight());
				}
			}
			HomeUserListTest.assertShown(distance.getChildAt(pick));
			HomeUserListTest.press(distance.getChildAt(pick));
			if (pick == within.length - 1) {
				java.util.List<View> ages = plain.stream().filter(v -> v instanceof android.widget.EditText).collect(java.util.stream.Collectors.toList());
				HomeUserListTest.assertShown(ages.get(1));
				((android.widget.EditText) ages.get(1)).setText("20");
				((android.widget.EditText) ages.get(2)).setText("30");
			}
			HomeUserListTest.press(filter.findViewById(R.id.sendButton));
			java.util.List<String> names = java.util.Arrays.asList(within[pick]);
			com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> listsJust(list, names));
			assertEquals(pick, com.torleto.client.storage.UserTagDao.getSearchPrefs(2).m_lbsAt);
			assertTrue(choices[pick], listsJust(list, names));
			shownWhole(list, within[pick]);
		}
		titledWithBack(friends, friends.getString(R.string.find_friend), R.id.iv_back);
		// by tag with no tag picked: the list shows the server's users, Fay with no position known
		android.app.Activity byTag = listShowsUsers(main, root, R.id.recommend_second_entry, "header_by_tag", NAMES);
		assertTrue(town(byTag.getWindow().getDecorView(), "Eve").startsWith("4km·"));
		assertEquals(main.getString(R.string.location_unknown), town(byTag.getWindow().getDecorView(), "Fay"));
		titledWithBack(byTag, main.getString(R.string.group_chat), R.id.iv_back);
		System.clearProperty("amap.location");
	}

	/** The by-tag list's pull-down after a further page shows the first page again, in place of the list. */
	@Test
	public void byTagRefreshAfterAFurtherPageShowsTheFirstPage() throws Exception {
		for (int i = 0; i < 25; i++)
			server.state.addUser("137000010" + (10 + i), "x").fluentPut("nickName", "User " + i);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(HomeUserListTest.onScreen(main.getWindow().getDecorView(), R.id.recommend_second_entry));
		android.app.Activity byTag = opened(main, "VDouTaRecommend");
		NearbyUserListPage list = ((PersonalityTagView) ((com.torleto.client.uiBase.activity.EntityActivity) byTag).getContent()).thirdFragment;
		androidx.recyclerview.widget.RecyclerView rows = byTag.findViewById(R.id.listView);
		java.util.function.IntSupplier shown = () -> rows.getAdapter() == null ? 0 : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> shown.getAsInt() == 20);
		list.loadMoreListener.onLoadMoreRequested();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> shown.getAsInt() == 25);
		assertEquals(25, shown.getAsInt());
		list.refreshLayout.autoRefresh();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> shown.getAsInt() != 25);
		HomeUserListTest.idle();
		assertEquals(20, shown.getAsInt());
		titledWithBack(byTag, main.getString(R.string.group_chat), R.id.iv_back);
	}
	/** A further page that fails leaves the footer's retry; a tap on it, with the server back, lists the rest. */
	@Test
	public void byTagFailedFurtherPageIsRetriedFromTheFooter() throws Exception {
		for (int i = 0; i < 25; i++)
			server.state.addUser("137000010" + (10 + i), "x").fluentPut("nickName", "User " + i);
		java.util.concurrent.atomic.AtomicBoolean down = failingWhileSet("/apps/tags/getUserList.php");
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(HomeUserListTest.onScreen(main.getWindow().getDecorView(), R.id.recommend_second_entry));
		android.app.Activity byTag = opened(main, "VDouTaRecommend");
		androidx.recyclerview.widget.RecyclerView rows = byTag.findViewById(R.id.listView);
		java.util.function.IntSupplier shown = () -> rows.getAdapter() == null ? 0 : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> shown.getAsInt() == 20);
		down.set(true);
		rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
		HomeUserListTest.idle();
		down.set(false);
		View footer = rows.getLayoutManager().findViewByPosition(rows.getAdapter().getItemCount() - 1);
		assertEquals("Load failed, tap to retry", ((android.widget.TextView) footer).getText().toString());
		HomeUserListTest.press(footer);
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> shown.getAsInt() == 25);
		assertEquals(25, shown.getAsInt());
	}
}
