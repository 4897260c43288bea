// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg.constant;

/** Whether a message was sent (Out) or received (In) by the local account. */
public enum MsgDirectionEnum {
    Out, In
}
