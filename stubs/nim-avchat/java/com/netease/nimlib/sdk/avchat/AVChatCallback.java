// Stand-in for the NetEase audio/video call SDK (not served): call signalling between the in-memory IM clients; no media.
package com.netease.nimlib.sdk.avchat;

/** Result of a call request: exactly one of the three is called, on the main thread. */
public interface AVChatCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
