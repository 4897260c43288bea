// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg.constant;

/** State of a message: being sent, sent, failed, or (received) unread / read. */
public enum MsgStatusEnum {
    draft, sending, success, fail, read, unread
}
