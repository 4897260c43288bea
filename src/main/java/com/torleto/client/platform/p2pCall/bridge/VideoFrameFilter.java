package com.torleto.client.platform.p2pCall.bridge;

import com.netease.nimlib.sdk.avchat.AVChatStateObserver;

/** A call media observer that only filters the camera frames (onVideoFrameFilter). */
public abstract class VideoFrameFilter implements AVChatStateObserver {
}
