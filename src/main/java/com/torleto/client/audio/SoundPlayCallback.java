/*
 * Callbacks for an AudioRecordManager session: start, seek, loading flag and release.
 */
package com.torleto.client.audio;

public interface SoundPlayCallback {
    void onStart(AudioRecordManager mediaPlayer);
    void onSeek(AudioRecordManager mediaPlayer,long seekMs, boolean rewinded);
    void onLoading(boolean b);
    void onRelease(AudioRecordManager audioPlayer);
}
