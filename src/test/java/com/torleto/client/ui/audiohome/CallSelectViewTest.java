package com.torleto.client.ui.audiohome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.ServerTestSupport;
import com.torleto.client.ui.MainTabStartTestAccess;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.EntityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

/**
 * The call select page (CallSelectView) after a stored login: the single call mode's start puts
 * the user in the server's match queue, and the stop, once confirmed, takes the user out.
 */
@RunWith(RobolectricTestRunner.class)
public class CallSelectViewTest extends ServerTestSupport {

	@Test
	public void startQueuesTheCallAndStopLeavesTheQueue() {
		MainTabStartTestAccess.restartWithStoredSession(server);
		HomeUserListTest.idle();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA);
		Intent intent = ActivityNavigator.getInstance().createIntent(ViewType.VUserUpdateManTalkPay,
				RuntimeEnvironment.getApplication(), null);
		EntityActivity page = Robolectric.buildActivity(EntityActivity.class, intent).setup().get();
		HomeUserListTest.idle();
		page.findViewById(R.id.call_select_btn_single).performClick();
		page.findViewById(R.id.call_select_btn_start_call).performClick();
		HomeUserListTest.idle();
		List<JSONObject> queue = server.state.list("matchQueue");
		assertEquals(1, queue.size());
		assertEquals(1, queue.get(0).getIntValue("chatType"));
		assertTrue(queue.get(0).getLongValue("uid") > 0);

		page.findViewById(R.id.call_select_btn_stop_call).performClick();
		HomeUserListTest.idle();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(confirm != null && confirm.isShowing());
		confirm.findViewById(R.id.dialogs_btn_ok_layout).performClick();
		HomeUserListTest.idle();
		assertEquals(0, queue.size());
	}
}
