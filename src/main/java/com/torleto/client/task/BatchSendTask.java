package com.torleto.client.task;

import com.torleto.client.api.UserRequests;
import com.torleto.client.model.param.IndexedParams;

/**
 * Sends the relation lists of one category to the server in the background, one task per tag.
 */
public class BatchSendTask extends CacheableTask {
	private final IndexedParams params;

	public BatchSendTask(IndexedParams params, int tag) {
		this.params = params;
		this.tag = "batch" + tag;
	}

	@Override
	protected void execute() throws Exception {
		if (!Boolean.TRUE.equals(UserRequests.syncRelationLists(params).getTag()))
			throw new Exception("lists not sent");
	}
}
