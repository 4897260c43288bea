package com.torleto.client.task;

import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.platform.im.ImMessageManager;

/**
 * Sends one chat message through the IM client in the background.
 */
public class ImUploadTask extends CacheableTask {
	private final ChatExtra chatExtra;

	public ImUploadTask(ChatExtra chatExtra) {
		this.chatExtra = chatExtra;
	}

	@Override
	protected void execute() throws Exception {
		if (!ImMessageManager.getInstance().send(chatExtra))
			throw new Exception("message not sent");
	}
}
