// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg.attachment;

/** Body of a non-text message; toJson is what travels to the receiver. */
public interface MsgAttachment {
    String toJson(boolean send);
}
