/*
 * Keeps the outgoing-message queue (ImSendQueue) and turns ChatExtra objects into PendingMessage
 * records that pass through it. send and sendWithFlag build a record, creating the SDK message
 * through ImMessageHelper when there is none, and set its type. sendRecord then stamps the send
 * time and the per-type retry interval and expiry from MessageTimeouts and enqueues it.
 * ImClientInit calls startSession after a successful login; on logout it calls pauseSession and
 * then release, which drops the singleton.
 */
package com.torleto.client.platform.im;

import com.torleto.client.message.call.ChatExtra;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Random;

public class ImMessageManager {
    /**
     * Seeded on first use with a random value from 1 to 1000 and then incremented; a seed of 42
     * makes the first id 43.
     */
    private static int idSeed;
    private ImSendQueue cache = null;
    private static ImMessageManager instance;

    /**
     * ensureCache creates the queue but does not start it; startSession starts it.
     */
    public static synchronized ImMessageManager getInstance() {
        if (instance == null) {
            instance = new ImMessageManager();
            instance.ensureCache();
        }
        return instance;
    }

    static long nextMessageId() {
        if (idSeed <= 0) idSeed = new Random().nextInt(1000) + 1;
        return ++idSeed;
    }

    /**
     * Returns null when the message is null, no queue exists or the sequence is 0 or below.
     * Otherwise the queue looks the record up by sequence.
     */
    public PendingMessage findRecord(IMMessage message) {
        if (message != null && cache != null) {
            long seq = ImMessageHelper.getMsgSequence(message);
            if (seq > 0) {
                return cache.getRetryMessage(seq);
            }
        }
        return null;
    }

    public void startSession() {
        if (cache == null) {
            cache = new ImSendQueue();
        }
        cache.start();
    }

    public void pauseSession() {
        if (cache != null) {
            // Fails every queued record with code 2, the same code sendRecord broadcasts for a
            // send refused while offline.
            cache.failAll(false, 2);
        }
    }


    void ensureCache() {
        if (cache == null) {
            cache = new ImSendQueue();
        }
    }

    public synchronized void release() {
        if (cache != null) {
            cache.stop();
            cache = null;
        }
        // With instance cleared, the next getInstance builds a new manager. findRecord and resend
        // on an old reference return early because its cache is null.
        instance = null;
    }

    /**
     * Returns null when ImMessageHelper cannot build an SDK message. The id and send time are
     * assigned only when it can.
     */
    public static PendingMessage buildRecord(ChatExtra chatExtra) {
        PendingMessage msgRecord = new PendingMessage(chatExtra);
        if (chatExtra.imMessage == null) {
            ImMessageHelper.buildIMMessage(chatExtra);
        }

        if (chatExtra.imMessage == null) {
            return null;
        }
        msgRecord.assignId();
        msgRecord.sendTime = System.currentTimeMillis();
        return msgRecord;
    }

    /**
     * 给进队列的
     */
    public boolean sendRecord(PendingMessage message, boolean bCheck, boolean msgModel) {
        if (message == null) {
            return false;
        }
        // With bCheck false, the record is queued even while offline. With bCheck true while
        // offline, a failed status with code 2 is broadcast and nothing is queued.
        if (bCheck && !ImClientInit.getInstance().isOnline()) {
            cache.broadcastChatStatus(message, false, 2);
            return false;
        }
        message.sendTime = System.currentTimeMillis();
        message.retryInterval = MessageTimeouts.retryIntervalFor(message.type);
        message.expireAfter = MessageTimeouts.expireAfterFor(message.type);
        // cache is used without a null check, so getInstance or startSession must have created it
        // first.
        cache.enqueue(message, msgModel);
        return true;
    }

    //重发
    public void resend(ChatExtra chatExtra) {
        if (chatExtra == null || cache == null) {
            return;
        }
        long seq = ImMessageHelper.resolveMsgSequence(chatExtra, false);
        if (seq > 0L) {
            // Chat statuses 1 to 3 set queue status 1, and status 4 sets -1; for example, status 4
            // calls updateStatus(seq, -1). Other statuses, or a sequence of 0 or below, change
            // nothing.
            switch (chatExtra.status) {
                case 1:
                case 2:
                case 3:
                    cache.updateStatus(seq, (short) 1);
                    break;
                case 4:
                    cache.updateStatus(seq, (short) -1);
                    break;
                default:
                    break;
            }
        }
    }

    protected boolean sendRaw(ChatExtra chatExtra, boolean callback) {
        // Bypasses the queue, ignores callback and always returns true; false is passed as the
        // SDK's resend flag.
        NIMClient.getService(MsgService.class).sendMessage(chatExtra.imMessage, false);
        return true;
    }

    public boolean send(ChatExtra chatExtra) {
        return sendWithFlag(chatExtra, false);
    }

    public boolean sendWithFlag(ChatExtra chatExtra, boolean flag) {
        PendingMessage message = buildRecord(chatExtra);
        if (message == null) {
            return false;
        }
        message.ackRequired = flag;
        // Type 4 is a plain message and 5 one with an attachment. The type selects the retry
        // interval and expiry in sendRecord.
        message.type = 4;
        if (chatExtra.attachment != null) {
            message.type = 5;
        }
        return sendRecord(message, true, false);
    }


    //清除未读的消息
    public void clearUnread() {
        NIMClient.getService(MsgService.class).clearUnreadCount("0", SessionTypeEnum.P2P);
    }

}
