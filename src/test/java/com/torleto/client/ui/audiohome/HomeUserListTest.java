package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.MainTabStartTestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The home tab (HomeTabsPage and its social home list) as the bottom bar opens it after a stored
 * login: the users the server stand-in holds are listed, newest first, each with the age its
 * birthday gives.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class HomeUserListTest extends ServerTestSupport {

	static RecyclerView findList(View v) {
		if (v instanceof RecyclerView && v.getId() == R.id.rv_list)
			return (RecyclerView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RecyclerView r = findList(((ViewGroup) v).getChildAt(i));
				if (r != null)
					return r;
			}
		}
		return null;
	}

	static com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapterOf(RecyclerView list) {
		return (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter();
	}

	private static String nameAt(RecyclerView list, int i) {
		return ((com.torleto.client.data.user.UserDetail) adapterOf(list).getData().get(i)).nickname;
	}

	/** Presses a view as a user can: it must be shown and have a size. */
	public static void press(View v) {
		assertShown(v);
		v.performClick();
	}

	/** Asserts that the view is shown with a width and a height. */
	public static void assertShown(View v) {
		String name = v.toString();
		assertTrue(name + " shown", v.isShown());
		assertTrue(name + " sized " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
	}

	/** Runs the looper and draws the window, so that a pager's smooth scroll comes to its page. */
	public static void settle(View root) {
		android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(),
				root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			root.draw(canvas);
		}
		idle();
	}

	/** The shown view of the id whose top left corner is on the screen (a pager's page in view). */
	public static View onScreen(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			View top = root.getRootView();
			if (at[0] >= 0 && at[0] < top.getWidth() && at[1] >= 0 && at[1] < top.getHeight())
				return root;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = onScreen(((ViewGroup) root).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Pulls the list down with the finger, from near its top by 300 px. */
	public static void pull(View refresh) {
		assertShown(refresh);
		long t = android.os.SystemClock.uptimeMillis();
		float x = refresh.getWidth() / 2f;
		refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int y = 40; y <= 320; y += 40)
			refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		refresh.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, android.view.MotionEvent.ACTION_UP, x, 320, 0));
	}

	/** Draws the view (a window's decor view) into target/screens/NAME.png, to look at (GraphicsMode NATIVE). */
	public static void snap(View root, String name) {
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		java.io.File dir = new java.io.File("target/screens");
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, name + ".png"))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper while the app's requests run on their own threads. */
	public static void idle() {
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void homeListLoadsPagesRefreshesAndOpensAProfile() {
		int year = java.time.LocalDate.now().getYear();
		for (int i = 0; i < 25; i++)
			server.state.addUser("138000000" + (10 + i), "x").fluentPut("nickName", "User" + i)
					.fluentPut("birthday", (year - 20 - i) + "-01-02");
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		press(main.findViewById(R.id.main_tab_2));
		idle();
		RecyclerView list = findList(main.getWindow().getDecorView());
		assertShown(list);
		// The first row shows its name and the age its birthday gives.
		View first = list.findViewHolderForAdapterPosition(adapterOf(list).getHeaderLayoutCount()).itemView;
		assertShown(first.findViewById(R.id.tv_my_friend_item_user_name));
		assertEquals(" " + (20 + 24), ((android.widget.TextView) first.findViewById(R.id.tv_my_friend_item_user_sex)).getText().toString());
		snap(main.getWindow().getDecorView(), "home_list");
		// The first page: 20 users, the newest first.
		assertEquals(20, adapterOf(list).getData().size());
		assertEquals("User24", nameAt(list, 0));
		// Scrolling to the end binds the load-more footer, which asks for the next page.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		idle();
		assertEquals(25, adapterOf(list).getData().size());
		assertEquals("User0", nameAt(list, 24));
		// Back at the top, a pull asks for the first page again, which now starts with the newest account.
		server.state.addUser("13800000099", "x").put("nickName", "Newest");
		list.scrollToPosition(0);
		idle();
		pull(main.findViewById(R.id.refreshLayout));
		idle();
		assertEquals("Newest", nameAt(list, 0));
		// A tap on a user opens that user's profile.
		press(list.findViewHolderForAdapterPosition(adapterOf(list).getHeaderLayoutCount()).itemView);
		idle();
		android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(next != null);
		assertEquals(server.state.users.values().stream().filter(u -> "Newest".equals(u.getString("nickName")))
				.findFirst().get().getLongValue("uid"), next.getLongExtra("id", -1));
	}
}
