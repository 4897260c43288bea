// Stand-in for the NetEase audio/video call SDK (not served): call signalling between the in-memory IM clients; no media.
package com.netease.nimlib.sdk.avchat.constant;

/** What the other side of a call did. */
public enum AVChatEventType {
    CALLEE_ACK_AGREE, CALLEE_ACK_REJECT, PEER_HANG_UP
}
