package com.torleto.client.task;

import android.content.Intent;

import com.torleto.client.api.UserRequests;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImMessageHelper2;
import com.torleto.client.storage.ConversationSyncManager;
import com.torleto.client.storage.MessageDao;
import com.torleto.platform.events.piping.EventBus;

import app.json.StringUtils;

/**
 * Queued by MessageProcessor when a message arrives from a user whose detail is not stored yet:
 * loads the detail from the server, then adds the real-person tip to that conversation as the
 * processor does for a known sender (mode 2 always, mode 1 only for a user with status 2), once per
 * conversation.
 */
public class SendRealTipTask extends CacheableTask {
	private final long userId;
	private final int mode;

	public SendRealTipTask(long userId, int mode) {
		this.userId = userId;
		this.mode = mode;
		this.tag = "realTip" + userId;
	}

	@Override
	protected void execute() throws Exception {
		if (!Boolean.TRUE.equals(UserRequests.getUserDetail(userId, false).getTag()))
			throw new Exception("user detail not loaded");
		UserDetail user = CallDataHolder.getInstance().getUserDetail(userId, true);
		if (user == null || StringUtils.isEmpty(user.nickname))
			return;
		if ((mode == 2 || (mode == 1 && user.status == 2)) && ConversationSyncManager.getPendingCount(userId) == 0) {
			ChatExtra tip = ImMessageHelper2.createExtra(userId, user.role != 1 ? 19 : 18);
			tip.level = 1;
			MessageDao.saveMessage(tip);
			ConversationSyncManager.setSyncState(userId, 1);
			Intent data = new Intent();
			data.putExtra("nofince", 168);
			data.putExtra("", tip.createdAt);
			data.putExtra("localID", tip.serverId);
			data.putExtra("uid", tip.sendTime);
			EventBus.getInstance().post(179, data);
		}
	}
}
