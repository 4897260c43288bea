package com.torleto.client.task;

import app.callback.Task;

import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.storage.AppPreferences;

/**
 * Queued after a sign-up that carried an invitation code (LoginSession.postNotice): binds the new
 * account to the inviter the code names; once bound, the stored code is marked "inputed".
 */
public class RegCodeTask extends CacheableTask {
	private final String code;

	public RegCodeTask(String code) {
		this.code = code;
		this.tag = "regCode";
	}

	@Override
	protected void execute() throws Exception {
		Task task = ClientConfigLoader.syncTime(code, true);
		if (!Boolean.TRUE.equals(task.getTag()))
			throw new Exception("invitation code not bound");
		AppPreferences.setCopyInvitationCode("inputed");
	}
}
