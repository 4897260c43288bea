/*
 * sendMessage wraps the arguments in a TalkItem and queues it on TalkDispatcher. The dispatcher's
 * worker later calls dispatchRequest for each item, which turns types 0 to 11 into scheduled
 * UiTaskDispatcher tasks and reports false for any other type.
 */
package com.torleto.client.task.talk;

import com.torleto.client.ui.dispatch.UiTaskDispatcher;

public class TalkSender {

    /**
     * sparse picks TalkDispatcher's replace-and-put-in-front rule. withTimeout later reaches
     * dispatchRequest as its delay argument.
     */
    public static void sendMessage(int type, Object payload, boolean withTimeout, boolean sparse, boolean extraFlag) {
        TalkItem item = new TalkItem();
        item.type = type;
        item.payload = payload;
        item.withTimeout = withTimeout;
        item.extraFlag = extraFlag;
        TalkDispatcher.getInstance().enqueue(item, sparse);
    }

    /**
     * Types 2 and 3 are created with a null payload whatever was passed. Types 6 and 9 also
     * receive extraFlag through setUseCurrentActivity.
     */
    protected static boolean dispatchRequest(int type, Object payload, boolean delay, boolean extraFlag) {
        UiTaskDispatcher dispatcher = null;
        switch (type) {
            case 0:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 1:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 2:
                dispatcher = UiTaskDispatcher.createAndMark(type, null);
                break;
            case 3:
                dispatcher = UiTaskDispatcher.createAndMark(type, null);
                break;
            case 4:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 5:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 6:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                dispatcher.setUseCurrentActivity(extraFlag);
                break;
            case 7:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 8:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 9:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                dispatcher.setUseCurrentActivity(extraFlag);
                break;
            case 10:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            case 11:
                dispatcher = UiTaskDispatcher.createAndMark(type, payload);
                break;
            default:
                // The item is consumed without scheduling anything, and the worker does not wait
                // for it.
                return false;
        }

        if (dispatcher != null) {
            // A queued item with withTimeout true is therefore scheduled 1500 ms late.
            if (delay) {
                dispatcher.setDelay(1500L);
            }
        }
        dispatcher.schedule();
        return true;
    }

    /**
     * Same as sendMessage with extraFlag fixed to false.
     */
    public static void sendMessageDefault(int type, Object payload, boolean delay, boolean sparse) {
        sendMessage(type, payload, delay, sparse, false);
    }

    /** The same as sendMessageDefault, under the name the IM notice parser calls. */
    public static void sendMessage(int type, Object payload, boolean delay, boolean sparse) {
        sendMessageDefault(type, payload, delay, sparse);
    }

}
