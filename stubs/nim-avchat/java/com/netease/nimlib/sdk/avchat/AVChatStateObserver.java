// Stand-in for the NetEase audio/video call SDK (not served): call signalling between the in-memory IM clients; no media.
package com.netease.nimlib.sdk.avchat;

import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame;

/** Media events of a call. The stand-in captures no camera, so no frame is ever handed in. */
public interface AVChatStateObserver {
    /** Returns false to drop the frame. */
    boolean onVideoFrameFilter(AVChatVideoFrame frame, boolean maybeDualInput);
}
