// Stand-in for the NetEase IM SDK (not served): the sound device, written for this project.
package com.netease.nimlib.sdk.media.player;

/** Events of one playback, on the main thread; times in milliseconds. */
public interface OnPlayListener {
    void onPrepared();

    void onCompletion();

    void onInterrupt();

    void onError(String error);

    void onPlaying(long curPosition);
}
