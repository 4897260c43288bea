// Stand-in for the NetEase audio/video call SDK (not served): call signalling between the in-memory IM clients; no media.
package com.netease.nimlib.sdk.avchat.model;

/** Options of an outgoing call: the push text and payload, and extendMessage, the callee's AVChatData extra. */
public class AVChatNotifyOption {
    public String apnsContent;
    public String apnsPayload;
    public String extendMessage;
}
