// Stand-in for the NetEase IM SDK (not served): the sound device, written for this project.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in of the microphone: a recording lasts from startRecord to completeRecord (by the
 * uptime clock) and is written to the app's cache as a silent 8 kHz 8-bit mono WAV of that
 * length, which AudioPlayer reads back. At maxSeconds onRecordReachedMaxTime is called.
 */
public class AudioRecorder {
    static final int SAMPLE_RATE = 8000;

    private final Context context;
    private final RecordType recordType;
    private final int maxSeconds;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private File file;
    private long startedAt;
    private boolean recording;

    private final Runnable maxTimeReached = new Runnable() {
        @Override
        public void run() {
            if (recording) {
                callback.onRecordReachedMaxTime(maxSeconds);
            }
        }
    };

    public AudioRecorder(Context context, RecordType recordType, int maxSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxSeconds = maxSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (recording) {
            return;
        }
        File dir = new File(context.getCacheDir(), "audio");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            callback.onRecordFail();
            return;
        }
        file = new File(dir, "rec_" + System.currentTimeMillis() + recordType.getFileSuffix());
        recording = true;
        startedAt = SystemClock.uptimeMillis();
        callback.onRecordReady();
        callback.onRecordStart(file, recordType);
        if (maxSeconds > 0) {
            handler.postDelayed(maxTimeReached, maxSeconds * 1000L);
        }
    }

    /** Ends the recording: cancel drops it, otherwise the file is written and handed over. */
    public void completeRecord(boolean cancel) {
        if (!recording) {
            return;
        }
        recording = false;
        handler.removeCallbacks(maxTimeReached);
        long length = SystemClock.uptimeMillis() - startedAt;
        if (maxSeconds > 0) {
            length = Math.min(length, maxSeconds * 1000L);
        }
        if (cancel) {
            callback.onRecordCancel();
            return;
        }
        try {
            writeSilence(file, length);
        } catch (IOException e) {
            file.delete();
            callback.onRecordFail();
            return;
        }
        callback.onRecordSuccess(file, length, recordType);
    }

    public void handleEndRecord(boolean isSuccess, int maxTime) {
        completeRecord(!isSuccess);
    }

    public boolean isRecording() {
        return recording;
    }

    public void destroyAudioRecorder() {
        handler.removeCallbacks(maxTimeReached);
        recording = false;
    }

    private static void writeSilence(File file, long millis) throws IOException {
        int samples = (int) (millis * SAMPLE_RATE / 1000);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{'R', 'I', 'F', 'F'});
            writeInt(out, 36 + samples);
            out.write(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
            writeInt(out, 16);
            out.write(new byte[]{1, 0, 1, 0}); // PCM, one channel
            writeInt(out, SAMPLE_RATE);
            writeInt(out, SAMPLE_RATE); // bytes a second
            out.write(new byte[]{1, 0, 8, 0}); // block align 1, 8 bits
            out.write(new byte[]{'d', 'a', 't', 'a'});
            writeInt(out, samples);
            byte[] silence = new byte[Math.min(samples, 8192)];
            java.util.Arrays.fill(silence, (byte) 0x80);
            for (int left = samples; left > 0; left -= silence.length) {
                out.write(silence, 0, Math.min(left, silence.length));
            }
        }
    }

    private static void writeInt(OutputStream out, int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }
}
