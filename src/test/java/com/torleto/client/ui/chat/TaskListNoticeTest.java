package com.torleto.client.ui.chat;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.widget.dialog.TaskRewardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The daily task list that a task reward's button opens (TaskRewardNoticeTest), after the server
 * pushed a task's progress; a class of its own since a started app keeps its state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListNoticeTest extends NoticeTestSupport {
	@Test
	public void theServersTaskListReplacesTheTasksKeptFromEarlierNotices() {
		startLoggedIn();
		// a task's progress as the server pushes it (event 100033), kept until the list is asked for
		JSONObject progress = new JSONObject();
		progress.put("id", 1);
		progress.put("maxLimit", 1);
		progress.put("completeLimit", 1);
		serverEvent(100033, progress);
		JSONObject result = new JSONObject();
		result.put("modelType", 1);
		result.put("charmValue", 5);
		serverEvent(100032, result);
		ConversationListTest.await(() -> ShadowDialog.getLatestDialog() instanceof TaskRewardDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog reward = ShadowDialog.getLatestDialog();
		reward.findViewById(R.id.action_view_two).performClick();
		ConversationListTest.await(() -> {
			Dialog list = ShadowDialog.getLatestDialog();
			return list != reward && list.isShowing() && shows(list.getWindow().getDecorView(), "Send a gift");
		});
		// the server's two daily tasks, each once
		RecyclerView tasks = ShadowDialog.getLatestDialog().findViewById(R.id.task_list_view);
		assertEquals(2, tasks.getAdapter().getItemCount());
	}
}
