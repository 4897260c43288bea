package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The call select page (CallSelectView, the random match) as the own page's menu opens it when the
 * server's config offers it ("bc" 1): the single call mode's start puts the user in the server's
 * match queue; back while waiting asks first and its cancel keeps the user waiting; the stop, once
 * confirmed, takes the user out; back then leaves the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallSelectViewTest extends ServerTestSupport {

	public static View row(View v, String title) {
		if (v.getId() == R.id.setting_item_click_area && com.torleto.client.ui.ViewTexts.shows(v, title))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = row(((ViewGroup) v).getChildAt(i), title);
				if (found != null)
					return found;
			}
		return null;
	}

	public static android.app.Activity start(Intent open) throws Exception {
		assertTrue(open != null);
		@SuppressWarnings("unchecked")
		Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) Class.forName(open.getComponent().getClassName());
		android.app.Activity page = Robolectric.buildActivity(type, open).setup().get();
		HomeUserListTest.idle();
		return page;
	}

	/** Draws the page with the dialog centred over it (as the screen shows them) into target/screens/NAME.png. */
	public static void snapOver(android.app.Activity page, android.app.Dialog dialog, String name) {
		View root = page.getWindow().getDecorView(), top = dialog.getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
		root.draw(canvas);
		canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
		top.draw(canvas);
		new java.io.File("target/screens").mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The call select page, as the own page's "Match" row opens it. */
	private android.app.Activity openMatch() throws Exception {
		((JSONObject) server.state.config.get("config")).put("bc", 1);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.idle();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA);
		HomeUserListTest.press(main.findViewById(R.id.main_tab_2));
		HomeUserListTest.idle();
		HomeUserListTest.press(main.findViewById(R.id.me_btn));
		android.app.Activity me = start(Shadows.shadowOf(main).getNextStartedActivity());
		HomeUserListTest.snap(me.getWindow().getDecorView(), "me_page");
		HomeUserListTest.press(row(me.getWindow().getDecorView(), "Match"));
		return start(Shadows.shadowOf(me).getNextStartedActivity());
	}

	/** A start the server can't take (it is unreachable) shows why, and leaves the user free to leave. */
	@Test
	public void failedStartShowsWhy() throws Exception {
		server.route("/apps/social/autoMatchUser.php", req -> {
			throw new appserver.ApiServer.ApiError(500, "down", 500);
		});
		android.app.Activity page = openMatch();
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_single));
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_start_call));
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
		View toast = org.robolectric.shadows.ShadowToast.getLatestToast().getView();
		assertEquals(page.getString(R.string.http_network_response),
				((TextView) toast.findViewById(R.id.widgetview_dialogs_toast_text)).getText().toString());
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_back));
		assertTrue(page.isFinishing());
	}

	@Test
	public void startQueuesTheCallAndStopLeavesTheQueue() throws Exception {
		android.app.Activity page = openMatch();
		View root = page.getWindow().getDecorView();
		HomeUserListTest.snap(root, "match_select");
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_single));
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_start_call));
		HomeUserListTest.idle();
		List<JSONObject> queue = server.state.list("matchQueue");
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(() -> queue.size() == 1);
		assertEquals(1, queue.size());
		assertEquals(1, queue.get(0).getIntValue("chatType"));
		assertTrue(queue.get(0).getLongValue("uid") > 0);
		// Waiting: the stop button shows in place of the start.
		assertEquals(View.GONE, page.findViewById(R.id.call_select_btn_start_call).getVisibility());
		HomeUserListTest.snap(root, "match_waiting");
		int[] at = new int[2];
		page.findViewById(R.id.call_select_btn_stop_call).getLocationOnScreen(at);
		assertTrue(at[1] + page.findViewById(R.id.call_select_btn_stop_call).getHeight() <= root.getHeight());

		// Back while waiting asks first; its cancel keeps the user waiting on the page.
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_back));
		HomeUserListTest.idle();
		android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(ask != null && ask.isShowing());
		// The dialog is a card of its own over the page: its words are not drawn on the page's.
		assertTrue(((View) ask.findViewById(R.id.dialogs_button_layout).getParent()).getBackground() != null);
		snapOver(page, ask, "match_leave_dialog");
		View askRoot = ask.getWindow().getDecorView();
		assertTrue(com.torleto.client.ui.ViewTexts.shows(askRoot, "Cancel matching and leave?"));
		assertTrue(com.torleto.client.ui.ViewTexts.shows(askRoot, "Cancel"));
		assertTrue(com.torleto.client.ui.ViewTexts.shows(askRoot, "Not now"));
		HomeUserListTest.press(ask.findViewById(R.id.dialogs_btn_cancel_layout));
		HomeUserListTest.idle();
		assertEquals(1, queue.size());
		assertTrue(!page.isFinishing());

		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_stop_call));
		HomeUserListTest.idle();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(confirm != null && confirm.isShowing());
		snapOver(page, confirm, "match_stop_dialog");
		assertTrue(com.torleto.client.ui.ViewTexts.shows(confirm.getWindow().getDecorView(), "Cancel matching?"));
		HomeUserListTest.press(confirm.findViewById(R.id.dialogs_btn_ok_layout));
		HomeUserListTest.idle();
		com.torleto.client.ui.feedtabs.FeedTabsTest.idleUntil(queue::isEmpty);
		assertEquals(0, queue.size());
		// no longer matching, back leaves the page at once
		HomeUserListTest.press(page.findViewById(R.id.call_select_btn_back));
		assertTrue(page.isFinishing());
	}
}
