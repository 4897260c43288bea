/*
 * Thin front over an Android Handler: each message is tagged with a BridgeDataType code and
 * posted, delayed or removed by that code. startThread and setHandler have to run first, because
 * every send, cancel and newMessage call goes straight to the handler field.
 */
package com.torleto.client.platform.bridge;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class MessageDispatcher {
    Handler handler = null;
    protected HandlerThread handlerThread = null;


    protected void startThread(String name) {
        handlerThread = new HandlerThread(name);
        handlerThread.start();

    }

    public boolean sendMessage(BridgeDataType mssageType, Object object) {

        // With no payload, an empty message carrying only the code is posted.
        if (object == null) {
            return handler.sendEmptyMessage(mssageType.getCode());
        }

        // Taken from the handler so the message is bound to it and drawn from Android's message
        // pool.
        Message msg = newMessage();
        msg.what = mssageType.getCode();
        msg.obj = object;
        return handler.sendMessage(msg);
    }

    protected void setHandler(Handler handler, int queueType) {
        this.handler = handler;
    }


    public Message newMessage() {
        return handler.obtainMessage();
    }

    public void cancelMessages(BridgeDataType dataTypeInterface) {
        cancelMessages(dataTypeInterface, null);
    }

    /**
     * With obj given, only queued messages of that code whose obj is the same object are removed;
     * with null, every message of the code is removed.
     */
    public void cancelMessages(BridgeDataType dataTypeInterface, Object obj) {
        if (obj == null) {
            handler.removeMessages(dataTypeInterface.getCode());
        } else {
            handler.removeMessages(dataTypeInterface.getCode(), obj);
        }
    }

    public boolean sendDelayedMessage(BridgeDataType dataTypeInterface, long delayMills) {
        return handler.sendEmptyMessageDelayed(dataTypeInterface.getCode(), delayMills);
    }
}
