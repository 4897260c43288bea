/*
 * Receives play-state changes and progress values from an AudioPlayManager.
 */
package com.torleto.client.audio;

public interface PlaybackListener {
    void onStateChanged(AudioPlayManager player, int playState);
    void onPlaying(long rate);
}
