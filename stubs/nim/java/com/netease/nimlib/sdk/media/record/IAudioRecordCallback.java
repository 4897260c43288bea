// Stand-in for the NetEase IM SDK (not served): the sound device, written for this project.
package com.netease.nimlib.sdk.media.record;

import java.io.File;

/** Events of one recording, on the main thread; lengths in milliseconds, maxTime in seconds. */
public interface IAudioRecordCallback {
    void onRecordReady();

    void onRecordStart(File audioFile, RecordType recordType);

    void onRecordSuccess(File audioFile, long audioLength, RecordType recordType);

    void onRecordFail();

    void onRecordCancel();

    void onRecordReachedMaxTime(int maxTime);
}
