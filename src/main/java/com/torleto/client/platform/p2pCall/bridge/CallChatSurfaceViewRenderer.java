package com.torleto.client.platform.p2pCall.bridge;

import android.content.Context;
import android.view.SurfaceView;

/** The surface a call's local or remote video is set up on (AVChatManager.setupLocal/RemoteVideoRender). */
public class CallChatSurfaceViewRenderer extends SurfaceView {
    public CallChatSurfaceViewRenderer(Context context) {
        super(context);
    }
}
