/*
 * One queued request. Its type also serves as its TalkDispatcher key, and the other fields go to
 * TalkSender.dispatchRequest.
 */
package com.torleto.client.task.talk;

public class TalkItem {

    /**
     * Network request type
     */
    public int type = 0;

    public Object payload;

    public boolean withTimeout;

    public boolean extraFlag = false;
}
