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
 * login: the users the server stand-in holds are listed, newest first.
 */
@RunWith(RobolectricTestRunner.class)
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
		for (int i = 0; i < 25; i++)
			server.state.addUser("138000000" + (10 + i), "x").put("nickName", "User" + i);
		MainTabUI main = MainTabStartTestAccess.restartWithStoredSession(server);
		main.findViewById(R.id.main_tab_2).performClick();
		idle();
		RecyclerView list = findList(main.getWindow().getDecorView());
		// The first page: 20 users, the newest first.
		assertEquals(20, adapterOf(list).getData().size());
		assertEquals("User24", nameAt(list, 0));
		// Scrolling to the end binds the load-more footer, which asks for the next page.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		idle();
		assertEquals(25, adapterOf(list).getData().size());
		assertEquals("User0", nameAt(list, 24));
		// A pull asks for the first page again, which now starts with the newest account.
		server.state.addUser("13800000099", "x").put("nickName", "Newest");
		((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
		idle();
		assertEquals("Newest", nameAt(list, 0));
		// A tap on a user opens that user's profile.
		list.scrollToPosition(0);
		idle();
		list.findViewHolderForAdapterPosition(adapterOf(list).getHeaderLayoutCount()).itemView.performClick();
		idle();
		android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
		assertTrue(next != null);
		assertEquals(server.state.users.values().stream().filter(u -> "Newest".equals(u.getString("nickName")))
				.findFirst().get().getLongValue("uid"), next.getLongExtra("id", -1));
	}
}
