package com.torleto.client.ui.feedtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.torleto.client.ui.audiohome.HomeUserListTest.press;
import static com.torleto.client.ui.audiohome.HomeUserListTest.snap;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.ViewTexts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The home's "Head line" tab (FeedTabsFragment) reached from the launcher: its feed lists with
 * their authors, the next page on scrolling, a pull to refresh, and the follow tab that keeps the
 * followed author's posts only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedTabsTest extends ServerTestSupport {

	private long addWriter(String phone, String name, int posts) {
		JSONObject user = server.state.addUser(phone, "x");
		user.put("nickName", name);
		long uid = user.getLongValue("uid");
		for (int k = 0; k < posts; k++)
			addPost(uid, name + " post " + k);
		return uid;
	}

	private void addPost(long uid, String text) {
		JSONObject post = new JSONObject(true);
		post.put("id", server.state.nextId());
		post.put("uid", uid);
		post.put("status", 1);
		post.put("bType", 2);
		post.put("content", text);
		post.put("createAt", 1700000000L + post.getLongValue("id"));
		post.put("updateAt", 1700000000L + post.getLongValue("id"));
		post.put("praisers", new JSONArray());
		post.put("voters", new JSONArray());
		post.put("userInfo", server.state.userInfo(uid, "nickName", "headerUrl", "sex", "birthday", "level"));
		server.state.list("dynamic").add(0, post);
	}

	/** Runs the app's looper (its clock too) until done holds, 10 seconds at the most. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
	}

	/** The feed list of the feed tabs' current page. */
	private static RecyclerView shownList(MainTabUI main) {
		ViewPager pager = ((View) main.findViewById(R.id.sliding_layout)).findViewById(R.id.pager);
		try {
			java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
			position.setAccessible(true);
			for (int i = 0; i < pager.getChildCount(); i++)
				if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem())
					return pager.getChildAt(i).findViewById(R.id.dynamic_list_recycler);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return null;
	}

	private static int rows(MainTabUI main) {
		RecyclerView list = shownList(main);
		return list == null || list.getAdapter() == null ? 0 : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
	}

	private static String firstText(MainTabUI main) {
		return ((UserProfile) ((BaseQuickAdapter<?, ?>) shownList(main).getAdapter()).getData().get(0)).nickname;
	}

	private static void pull(View layout) {
		long t = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f, y = layout.getHeight() / 3f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++)
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + 60 * i, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + 300, 0));
	}

	@Test
	public void headLineFeedsPageRefreshAndFollow() throws Exception {
		long ann = addWriter("13800000201", "Writer0", 13);
		long ben = addWriter("13800000202", "Writer1", 12);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		TabLayout homeTabs = main.findViewById(R.id.tabs);
		press(homeTabs.getTabAt(1).view);
		idleUntil(() -> rows(main) == 20);
		assertEquals(20, rows(main));
		View root = main.getWindow().getDecorView();
		assertTrue(ViewTexts.shows(root, "Writer1"));
		assertTrue(ViewTexts.shows(root, "Writer1 post 11"));
		assertFalse(ViewTexts.shows(root, "Voice length"));
		snap(root, "feed_tabs");
		TabLayout kinds = main.findViewById(R.id.tab_layout);
		for (int i = 0; i < kinds.getTabCount(); i++) // each kind's name on one line
			for (int k = 0; k < kinds.getTabAt(i).view.getChildCount(); k++)
				if (kinds.getTabAt(i).view.getChildAt(k) instanceof android.widget.TextView)
					assertEquals(1, ((android.widget.TextView) kinds.getTabAt(i).view.getChildAt(k)).getLineCount());

		// Scrolling to the end loads the second page.
		shownList(main).scrollToPosition(20);
		idleUntil(() -> rows(main) == 25);
		assertEquals(25, rows(main));

		// A pull on the list reloads it from the top.
		addPost(ben, "Fresh news");
		shownList(main).scrollToPosition(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pull((View) main.findViewById(R.id.sliding_layout).getParent());
		idleUntil(() -> "Fresh news".equals(firstText(main)));
		assertEquals("Fresh news", firstText(main));

		// The follow tab keeps the followed author's posts only.
		JSONObject followed = new JSONObject();
		followed.put("uid", ann);
		server.state.list("follows:" + com.torleto.client.app.UserSession.userId).add(followed);
		TabLayout feedTabs = main.findViewById(R.id.tab_layout);
		press(feedTabs.getTabAt(2).view);
		idleUntil(() -> rows(main) == 13);
		assertEquals(13, rows(main));
		assertEquals("Writer0 post 12", firstText(main));
	}
}
