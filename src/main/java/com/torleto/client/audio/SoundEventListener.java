/*
 * Receives SoundPlayer state changes, progress values and download status codes.
 */
package com.torleto.client.audio;

public interface SoundEventListener {
    void onStateChanged(SoundPlayer sender,int playState);
    void onProgress(SoundPlayer sender,long rate);
    void onStatusChanged(SoundPlayer sender,int status);
}
