// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg.attachment;

/** Turns the JSON of a received custom message back into its attachment. */
public interface MsgAttachmentParser {
    MsgAttachment parse(String json);
}
