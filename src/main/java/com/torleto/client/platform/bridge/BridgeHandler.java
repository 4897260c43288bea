/*
 * Runs on the bridge's background looper and turns each queued Message into a call on its own
 * MessageProcessor. The what code picks the case, and obj must be of the type that case expects; a
 * null or mismatched payload makes the message a silent no-op. The two session cases work
 * differently: they touch the login session and then re-post themselves every 10 seconds, so once
 * one is sent it keeps recurring on this looper until its code is removed from the queue.
 */
package com.torleto.client.platform.bridge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.AppContext;

import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.usage.UsageTimer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.List;

class BridgeHandler extends Handler {

    MessageProcessor messageProcessor = null;
    /**
     * Holds the kind of the message being handled and is overwritten at the start of each
     * handleMessage call.
     */
    BridgeDataType currentType = BridgeDataType.NONE;


    public BridgeHandler(Looper looper) {
        super(looper);
        messageProcessor = new MessageProcessor();
    }

    public MessageProcessor getMessageProcessor() {
        return messageProcessor;
    }

    @Override
    public void handleMessage(Message msg) {

        // Codes outside the enum become NONE and fall through to the default branch, which does
        // nothing.
        currentType = BridgeDataType.valueOfDefault(msg.what);

        switch (currentType) {
            case SERVER_ORDER:
                if (msg.obj != null && msg.obj instanceof IMMessage) {
                    messageProcessor.processMessage((IMMessage) msg.obj);
                }
                break;
            case SERVER_ORDER_LIST:
                if (msg.obj != null && msg.obj instanceof List<?>) {
                    // Each message in the batch is filtered by handleMessages, so messages already
                    // stored are not processed again.
                    messageProcessor.handleMessages((ArrayList<IMMessage>) msg.obj);
                }
                break;
            case SERVER_USER_ORDER:
                if (msg.obj != null && msg.obj instanceof ChatExtra) {
                    // Flags are isHistory false, sync true and sendToUI true, so the chat goes
                    // through the inside-message, busy and per-type checks while a nonzero media
                    // type is kept.
                    messageProcessor.handleP2pOrder((ChatExtra) msg.obj, false, true, true);
                }
                break;
            case SERVER_USER_ORDER_OK:
                if (msg.obj != null && msg.obj instanceof ChatExtra) {
                    // sync false skips all per-type checks in handleP2pOrder and goes straight to
                    // the delay task and dispatch.
                    messageProcessor.handleP2pOrder((ChatExtra) msg.obj, false, false, true);
                }
                break;
            case SERVER_USER_ORDER_STATE:
                if (msg.obj != null && msg.obj instanceof ChatExtra) {
                    messageProcessor.refreshOrder((ChatExtra) msg.obj);
                }
                break;

            case SERVER_ORDER_REVOKE:
                if (msg.obj != null && msg.obj instanceof RevokeMsgNotification) {
                    messageProcessor.handleRevoke((RevokeMsgNotification) msg.obj);
                }
                break;
            case SERVER_ORDER_STATE:
                if (msg.obj != null && msg.obj instanceof IMMessage) {
                    messageProcessor.updateOrder((IMMessage) msg.obj);
                }
                break;
            case USER_LOGIN_STATUS_UPLOAD:
                UsageTimer s = AppContext.loginSession;
                if (s != null) {
                    // The tick is taken before the commit, so the committed session includes the
                    // time up to now.
                    s.tick();
                    AppContext.loginSession.commitSession();
                }
                // Re-posted whether or not a session exists, so the upload repeats every 10
                // seconds until cancelMessages removes this code.
                this.sendEmptyMessageDelayed(BridgeDataType.USER_LOGIN_STATUS_UPLOAD.getCode(), 10000L);
                break;
            case USER_EXIT_STATUS_RECORD:
                UsageTimer session = AppContext.loginSession;
                if (session != null) {
                    session.tick();
                }

                // Same 10-second loop as the upload case, but it only ticks the session and never
                // commits it.
                this.sendEmptyMessageDelayed(BridgeDataType.USER_EXIT_STATUS_RECORD.getCode(), 10000L);
                break;
            default:
                break;
        }

    }
}
