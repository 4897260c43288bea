package com.torleto.client.task;

import com.torleto.client.api.UserRequests;

/**
 * Queued to refresh a user's stored detail in the background (a call's peer, a message's sender):
 * fetches it from the server, which stores it and posts the per-user events.
 */
public class UserInfoTask extends CacheableTask {
	private final long userId;

	public UserInfoTask(long userId) {
		this.userId = userId;
	}

	@Override
	protected void execute() throws Exception {
		if (!Boolean.TRUE.equals(UserRequests.getUserDetail(userId, false).getTag()))
			throw new Exception("user detail not loaded");
	}
}
