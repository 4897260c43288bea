package com.torleto.client.task;

import com.torleto.client.message.call.CallInfo;
import com.torleto.client.platform.im.ImMessageHelper2;

/**
 * Records a call's state in the chat with its peer (a call record message of the given type).
 */
public class StateUploadTask extends CacheableTask {
	private final CallInfo callInfo;
	private final long targetId;
	private final int messageType;

	public StateUploadTask(CallInfo callInfo, int messageType) {
		this(callInfo, 0, messageType);
	}

	public StateUploadTask(CallInfo callInfo, int targetId, int messageType) {
		this.callInfo = callInfo;
		this.targetId = targetId;
		this.messageType = messageType;
	}

	@Override
	protected void execute() throws Exception {
		ImMessageHelper2.sendCallRecord(callInfo, targetId > 0 ? targetId : callInfo.getTargetId(), null, 0, messageType);
	}
}
