/*
 * Holds one outgoing ChatExtra with the timing, state and ack settings ImSendQueue reads; the id
 * stays 0 until assignId derives it from the message.
 */
package com.torleto.client.platform.im;

import com.torleto.client.message.call.ChatExtra;

public class PendingMessage {
    private long msgId = 0L;
    public int type = 0;
    public boolean sent;
    public long sendTime = 0L;
    /**
     * Both are compared against millisecond differences of System.currentTimeMillis.
     */
    public long retryInterval = 0L;
    public long expireAfter = 0L;
    ChatExtra message = null;
    public short state = 0;
    public boolean ackRequired = false;

    public PendingMessage(ChatExtra msg) {
        message = msg;
    }

    public ChatExtra getMessage() {
        return message;
    }

    public long getMsgId() {
        return msgId;
    }

    public void assignId() {
        msgId = ImMessageHelper.resolveMsgSequence(message, true);
    }
}
