package com.torleto.client.ui.chat;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.widget.dialog.TaskRewardDialog;
import com.torleto.platform.tools.ResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A finished task's reward, as the server announces it through the IM service (event 100032 from
 * a system account, as ForcedLogoutTest's event): over the main tabs the reward dialog shows the
 * task's rewards; its button opens the daily task list, which the dialog asks the server for.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class TaskRewardNoticeTest extends NoticeTestSupport {
	@Test
	public void aFinishedTaskShowsItsRewardsAndItsButtonTheServersDailyTasks() {
		startLoggedIn();
		JSONObject result = new JSONObject();
		result.put("modelType", 1);
		result.put("charmValue", 5);
		result.put("knowValue", 2);
		serverEvent(100032, result);

		// the notice waits its turn in the app's dialog queue (1.5 s) before the dialog shows
		ConversationListTest.await(() -> ShadowDialog.getLatestDialog() instanceof TaskRewardDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog reward = ShadowDialog.getLatestDialog();
		String title = ResUtils.formatResString(R.string.label_task_reward, new Object[0]);
		assertTrue(shows(reward.getWindow().getDecorView(), title));
		assertTrue(shows(reward.getWindow().getDecorView(), "+5"));
		assertTrue(shows(reward.getWindow().getDecorView(), "+2"));

		snapDialog(reward, "task-reward");
		android.view.View action = reward.findViewById(R.id.action_view_two);
		assertTrue(action.isShown() && action.getWidth() > 0 && action.getHeight() > 0);
		action.performClick();
		ConversationListTest.await(() -> {
			Dialog list = ShadowDialog.getLatestDialog();
			return list != reward && list instanceof TaskRewardDialog && list.isShowing()
					&& shows(list.getWindow().getDecorView(), "Sign in today")
					&& shows(list.getWindow().getDecorView(), "Send a gift");
		});
		snapDialog(ShadowDialog.getLatestDialog(), "task-list");
	}

	static void snapDialog(Dialog d, String name) {
		android.view.View root = d.getWindow().getDecorView();
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		new java.io.File("target/screens").mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
