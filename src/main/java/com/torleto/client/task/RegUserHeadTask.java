package com.torleto.client.task;

import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.net.LoginSession;

/**
 * Queued when LoginSession.postParam could not send a profile change: sends it again.
 */
public class RegUserHeadTask extends CacheableTask {
	private final SimpleCountParams param;

	public RegUserHeadTask(SimpleCountParams param) {
		this.param = param;
	}

	@Override
	protected void execute() throws Exception {
		if (!LoginSession.sendParam(param))
			throw new Exception("param not sent");
	}
}
