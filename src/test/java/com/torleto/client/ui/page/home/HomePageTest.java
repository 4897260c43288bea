package com.torleto.client.ui.page.home;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The own page (HomePage) as the home tab's me button opens it: its counts open their lists, its
 * menu scrolls into view and follows the rank kind that the server's config names (rankType 1
 * gives the first talk entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.me_btn));
		Intent open = Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(open != null);
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity me = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		return me;
	}

	/** The page the view's tap opens (the started activity's ViewType). */
	private static String opens(android.app.Activity me, int id) {
		HomeUserListTest.press(me.findViewById(id));
		Intent open = Shadows.shadowOf(me).getNextStartedActivity();
		assertTrue(open != null);
		return open.getStringExtra("ViewType") + " " + open.getIntExtra("content", -1);
	}

	/**
	 * The own page shows the nickname and the follow, fans and like counts, each opening its list;
	 * the menu (as the configured rank kind gives it) below the screen scrolls into view and its
	 * rows open their pages.
	 */

	/** Presses the own page's menu row of that title as a user can (shown, sized) and opens the page it starts. */
	public static android.app.Activity pressRow(android.app.Activity me, int title) throws Exception {
		View row = find(me.getWindow().getDecorView(), me.getString(title));
		while (!row.isClickable())
			row = (View) row.getParent();
		assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
		row.performClick();
		HomeUserListTest.idle();
		Intent open = Shadows.shadowOf(me).getNextStartedActivity();
		if (open == null)
			return null;
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity page = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		return page;
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void countsOpenTheirListsAndTheMenuScrolls() throws Exception {
		android.app.Activity me = openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
		View root = me.getWindow().getDecorView();
		HomeUserListTest.snap(root, "me_page");
		// The menu follows the configured rank kind.
		assertTrue(shows(root, me.getString(R.string.user_profile_pub_talk)));
		assertFalse(shows(root, me.getString(R.string.user_profile_pub_talk1)));
		// the rows that open the call settings page and the own album say so
		assertTrue(shows(root, "Call settings"));
		assertTrue(shows(root, "My album"));
		HomeUserListTest.assertShown(me.findViewById(R.id.nickname));
		assertEquals("Ann", ((TextView) me.findViewById(R.id.nickname)).getText().toString());
		for (int id : new int[] {R.id.txt_follow_count, R.id.txt_fans_count, R.id.txt_like_count})
			HomeUserListTest.assertShown(me.findViewById(id));
		assertEquals("VUserFollowAndFans 0", opens(me, R.id.follow_and_fans));
		assertEquals("VUserFollowAndFans 1", opens(me, R.id.ll_follow_and_fans));
		assertEquals("VUserPraise -1", opens(me, R.id.pragise));
		// Each menu row shares its width evenly among its cells.
		for (int group : new int[] {R.id.group_one, R.id.group_two, R.id.group_three}) {
			List<View> cells = new ArrayList<>();
			collectRows(me.findViewById(group), cells);
			for (View cell : cells)
				assertEquals(cells.get(0).getWidth(), cell.getWidth());
		}
		// The page scrolls to its last menu row.
		List<View> rows = new ArrayList<>();
		collectRows(me.findViewById(R.id.group_three), rows);
		View feedback = rows.get(rows.size() - 1);
		int[] at = new int[2];
		((android.widget.ScrollView) me.findViewById(R.id.userInfo).getParent().getParent()).fullScroll(View.FOCUS_DOWN);
		HomeUserListTest.settle(root);
		feedback.getLocationOnScreen(at);
		assertTrue(at[1] + feedback.getHeight() <= root.getHeight());
		HomeUserListTest.snap(root, "me_page_scrolled");
		HomeUserListTest.press(feedback);
		Intent open = Shadows.shadowOf(me).getNextStartedActivity();
		assertTrue(open != null);
	}

	/**
	 * Bob and Cy follow and praise Ann before she signs in; after the sign-in the Me page shows her
	 * counts, with no other page opened.
	 */
	@Test
	public void countsShowTheFollowsPraisesAndFansOnTheServer() throws Exception {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server, user -> {
			long ann = user.getLongValue("uid");
			long bob = server.state.addUser("13900000002", "pw").getLongValue("uid");
			long cy = server.state.addUser("13900000003", "pw").getLongValue("uid");
			for (long other : new long[] {bob, cy}) {
				String token = server.state.login(other);
				ask(other, token, "/apps/user/setRelationUser.php", "toUid", ann, "model", "follow", "status", "true");
				ask(other, token, "/apps/user/setPraise.php", "key", ann, "status", "1");
			}
		});

		android.app.Activity me = openHomePage(main);
		TextView fans = me.findViewById(R.id.txt_fans_count);
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> "2".contentEquals(fans.getText()));
		HomeUserListTest.snap(me.getWindow().getDecorView(), "me_page_counts");
		assertEquals("0", ((TextView) me.findViewById(R.id.txt_follow_count)).getText().toString());
		assertEquals("2", ((TextView) me.findViewById(R.id.txt_like_count)).getText().toString());
		assertEquals("2", fans.getText().toString());
	}

	/** Another user's own request to the server stand-in (their session, the values as the app encodes them). */
	private void ask(long uid, String token, String path, Object... keyValues) {
		java.util.Map<String, String> values = new java.util.HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], keyValues[i + 1] instanceof Long ? app.json.Codec.encode(String.valueOf(keyValues[i + 1]), 1) : (String) keyValues[i + 1]);
		try {
			server.handler(path).handle(new appserver.ApiServer.Request(server, path, values, String.valueOf(uid), token));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void collectRows(View v, List<View> out) {
		if (v.getId() == R.id.setting_item_click_area)
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collectRows(((ViewGroup) v).getChildAt(i), out);
	}

	/** The login's refresh signs in for the day; the sign-in row shows the week in its dialog, and closes it. */
	@Test
	public void signInRowShowsTheWeekSignedAtLogin() throws Exception {
		android.app.Activity me = openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
		com.alibaba.fastjson.JSONObject user = server.state.userByName("13900000001");
		assertTrue(pressRow(me, R.string.user_profile_sign_in) == null);
		android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof com.torleto.client.widget.dialog.SignInDialog && shown.isShowing());
		View root = shown.getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		new java.io.File("target/screens").mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/signin.png")) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		// signed once, for one coin; the dialog's first day is marked
		assertEquals(1, user.getIntValue("signDays"));
		assertEquals(1.0, user.getDoubleValue("score"), 0);
		androidx.recyclerview.widget.RecyclerView week = shown.findViewById(R.id.sign_in_recycler_view);
		assertEquals(7, week.getAdapter().getItemCount());
		View signed = week.getChildAt(0).findViewById(R.id.view_group);
		assertTrue(shows(week.getChildAt(0), "Day 1") && signed.isShown() && signed.getWidth() > 0 && signed.getHeight() > 0);
		View close = shown.findViewById(R.id.cancel_icon);
		assertTrue(close.isShown() && close.getWidth() > 0 && close.getHeight() > 0);
		close.performClick();
		assertFalse(shown.isShowing());
	}

	/**
	 * The invitation code row opens the code page: the own id, letters and an id of no user are
	 * refused with words; another user's id binds that user as the inviter on the server, and the
	 * nickname stays.
	 */
	@Test
	public void invitationCodeRowBindsTheInviterAndRefusesWrongCodes() throws Exception {
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		com.alibaba.fastjson.JSONObject ann = server.state.userByName("13900000001");
		long bob = server.state.addUser("13900000002", "pw").getLongValue("uid");
		android.app.Activity page = pressRow(openHomePage(main), R.string.invation_code);
		assertTrue(shows(page.getWindow().getDecorView(), page.getString(R.string.invation_code)));
		android.widget.EditText code = page.findViewById(R.id.accountInput);
		View bind = page.findViewById(R.id.bind);
		String[][] wrong = {
				{String.valueOf(ann.getLongValue("uid")), page.getString(R.string.canNotAddYourselfFriend)},
				{"abc", page.getString(R.string.invitation_code_digits)}};
		for (String[] w : wrong) {
			HomeUserListTest.assertShown(code);
			code.setText(w[0]);
			HomeUserListTest.press(bind);
			HomeUserListTest.idle();
			android.app.Dialog said = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			assertTrue(w[1], said.isShowing() && shows(said.getWindow().getDecorView(), w[1]));
			if (w[0].equals("abc"))
				com.torleto.client.ui.audiohome.CallSelectViewTest.snapOver(page, said, "invitation_code_refused");
			HomeUserListTest.press(said.findViewById(R.id.dialogs_btn_ok_layout));
		}
		// an id of no user: the server's refusal shows
		code.setText("987654");
		HomeUserListTest.press(bind);
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
		assertEquals("No user has this invitation code", ((TextView) toast.findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString());
		assertFalse(ann.containsKey("spreadBy"));

		code.setText(String.valueOf(bob));
		com.torleto.client.ui.recharge.OpenServicePageTest.snap(page, "invitation_code");
		HomeUserListTest.press(bind);
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> ann.containsKey("spreadBy"));
		assertEquals(bob, ann.getLongValue("spreadBy"));
		assertEquals("Ann", ann.getString("nickName"));
	}

	/** The daily tasks row opens the tasks web page, which the server serves. */
	@Test
	public void dailyTasksRowLoadsTheServedTasksPage() throws Exception {
		android.app.Activity me = openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
		android.app.Activity page = pressRow(me, R.string.user_profile_routine_task);
		android.webkit.WebView web = page.findViewById(R.id.wvMain);
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains("/webs/user/userRoutineTask.php"));
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("Sign in today"));
		// the loading strip's error panel starts hidden and says what failed
		assertEquals(View.GONE, page.findViewById(R.id.error_layout_id).getVisibility());
		assertEquals(me.getString(R.string.common_loading_fail), ((TextView) page.findViewById(R.id.status_hint_id)).getText().toString());
	}

	/** The VIP row opens the VIP center, which shows the privileges the server lists. */
	@Test
	public void vipRowOpensTheCenterWithThePrivileges() throws Exception {
		android.app.Activity me = openHomePage(MainTabStartTestAccess.restartWithStoredSession(server));
		android.app.Activity page = pressRow(me, R.string.user_profile_talk_vip);
		androidx.viewpager.widget.ViewPager cards = page.findViewById(R.id.vip_privilege_vp);
		for (int i = 0; i < 100 && (cards.getAdapter() == null || cards.getChildCount() == 0); i++) {
			Thread.sleep(50);
			org.robolectric.shadows.ShadowLooper.idleMainLooper();
		}
		com.torleto.client.ui.recharge.OpenServicePageTest.snap(page, "vip-center");
		assertTrue(shows(cards, "Member badge") && shows(cards, "See visitors"));
		assertTrue(shows(page.getWindow().getDecorView(), me.getString(R.string.vip_non)));
		com.torleto.client.ui.recharge.OpenServicePageTest.press(page.findViewById(R.id.vip_overview_btn));
		android.content.Intent started = Shadows.shadowOf(page).getNextStartedActivity();
		assertTrue(started != null);
		com.torleto.client.ui.recharge.OpenServicePageTest.placeVipOrder(this, started, "vip-purchase-from-center");
	}

	/**
	 * The own page opened while the own profile is not stored yet (its load refused): an avatar
	 * changed on the avatar page meanwhile leaves the page open.
	 */
	@Test
	public void anAvatarChangedBeforeTheProfileLoadsKeepsThePage() throws Exception {
		long uid = logIn("13900000451", "u", 0);
		server.route("/apps/user/getBaseInfo.php", req -> {
			throw new appserver.ApiServer.ApiError(500, "busy");
		});
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		android.app.Activity me = Robolectric.buildActivity(com.torleto.client.uiBase.activity.EntityActivity.class,
				com.torleto.client.uiBase.ActivityNavigator.getInstance().createIntent(com.torleto.client.uiBase.ViewType.VMainMe, app, new Intent())).setup().visible().get();
		HomeUserListTest.idle();
		com.torleto.client.ui.profile.AvatarPickSupport.addPhoto("face.png", 800);
		android.app.Activity page = Robolectric.buildActivity(com.torleto.client.uiBase.activity.EntityActivity.class,
				com.torleto.client.uiBase.ActivityNavigator.getInstance().createIntent(com.torleto.client.uiBase.ViewType.VUserUpdateHeader, app, new Intent())).setup().visible().get();
		HomeUserListTest.idle();
		HomeUserListTest.press(page.findViewById(R.id.img_upload_layout));
		com.torleto.client.ui.profile.AvatarPickSupport.pickAndCrop(page, Shadows.shadowOf(page).getNextStartedActivityForResult().intent);
		HomeUserListTest.press(page.findViewById(R.id.confirm_btn));
		com.torleto.client.ui.profile.AvatarPickSupport.waitFor(page::isFinishing);
		assertTrue(page.isFinishing());
		assertFalse(me.isFinishing());
		assertTrue(server.state.user(uid).containsKey("avatarUrl"));
		com.torleto.client.app.UserSession.setSession(0L, null, null);
	}
}
