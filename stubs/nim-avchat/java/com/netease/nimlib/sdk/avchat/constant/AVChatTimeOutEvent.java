// Stand-in for the NetEase audio/video call SDK (not served): call signalling between the in-memory IM clients; no media.
package com.netease.nimlib.sdk.avchat.constant;

/** A call that nobody answered in time: the caller's and the callee's side of it. */
public enum AVChatTimeOutEvent {
    OUTGOING_TIMEOUT, INCOMING_TIMEOUT
}
