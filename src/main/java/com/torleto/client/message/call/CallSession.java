/*
 * Plain field holder for one call: ids, creation time, participant, timeout and an untyped extra.
 */
package com.torleto.client.message.call;

import com.torleto.client.data.user.UserInfo2;

public class CallSession {
    public long chatId;
    public long callId;
    public long createdAt;

    public UserInfo2 participant;
    public long timeout;

    public Object extra = null; // 扩展
}
