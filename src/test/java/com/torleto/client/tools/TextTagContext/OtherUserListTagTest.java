package com.torleto.client.tools.TextTagContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppContext;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.app.ActivityStack;
import com.torleto.client.app.UserSession;
import com.torleto.client.platform.ui.PlatformBridge;
import com.torleto.client.ui.audiohome.HomeUserListTest;
import com.torleto.client.uiBase.ViewNavigator;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The server tag open_other_list hands a list title and category (intentTitleCate); the navigator
 * opens the category user list (AudioHomeListPage, VOtherUserList), which reads both and lists the
 * server's users of that category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtherUserListTagTest extends ServerTestSupport {

	@Before
	public void setUp() throws Exception {
		AppContext.getInstance().setup(RuntimeEnvironment.getApplication(), new PlatformBridge());
		new ViewNavigator();
		ActivityStack.initialize();
		long uid = server.state.addUser("13800000091", "pw").getLongValue("uid");
		UserSession.setSession(uid, server.state.login(uid), "s");
	}

	@After
	public void tearDown() {
		UserSession.clearSession(false);
	}

	@Test
	public void tagOpensTheCategoryListWithItsTitle() {
		server.state.addUser("13800000092", "pw").put("nickName", "Bea");
		server.state.addUser("13800000093", "pw").put("nickName", "Cal");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		Intent data = new Intent();
		data.putExtra("title", "Newcomers");
		data.putExtra("cate", "new");
		TagNavigator.openTag(from, ServerTag.open_other_list, data);

		Intent open = shadowOf(from).getNextStartedActivity();
		EntityActivity page = Robolectric.buildActivity(EntityActivity.class, open).setup().get();
		HomeUserListTest.idle();
		assertFalse(page.isFinishing());
		assertEquals("Newcomers", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
		RecyclerView list = page.findViewById(R.id.rl_list);
		assertEquals(2, ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size());
	}
}
