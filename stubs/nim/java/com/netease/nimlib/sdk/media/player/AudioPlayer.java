// Stand-in for the NetEase IM SDK (not served): the sound device, written for this project.
package com.netease.nimlib.sdk.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in of the speaker: reads the WAV header of the file (as AudioRecorder writes it) for its
 * length, then reports the position every 500 ms of the main looper's clock until the end.
 */
public class AudioPlayer {
    private static final long TICK = 500;

    private final String path;
    private final OnPlayListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration;
    private long position;
    private boolean playing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!playing) {
                return;
            }
            position = Math.min(position + TICK, duration);
            if (position >= duration) {
                playing = false;
                listener.onCompletion();
            } else {
                listener.onPlaying(position);
                handler.postDelayed(this, TICK);
            }
        }
    };

    public AudioPlayer(Context context, String path, OnPlayListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void start(int audioStreamType) {
        if (playing) {
            return;
        }
        try {
            duration = readDuration(path);
        } catch (IOException e) {
            listener.onError("cannot play " + path + ": " + e.getMessage());
            return;
        }
        // each start plays from the beginning (a finished clip again too); seekTo after it moves on
        position = 0;
        playing = true;
        listener.onPrepared();
        handler.postDelayed(tick, TICK);
    }

    public void stop() {
        if (playing) {
            playing = false;
            handler.removeCallbacks(tick);
            listener.onInterrupt();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int msec) {
        position = Math.max(0, Math.min(msec, duration));
    }

    /** Length in milliseconds of a PCM WAV file: data bytes over bytes a second. */
    static long readDuration(String path) throws IOException {
        if (path == null) {
            throw new IOException("no file");
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] header = new byte[44];
            in.readFully(header);
            if (header[0] != 'R' || header[1] != 'I' || header[2] != 'F' || header[3] != 'F' || header[8] != 'W') {
                throw new IOException("not a WAV file");
            }
            long byteRate = readInt(header, 28);
            long dataSize = readInt(header, 40);
            if (byteRate <= 0) {
                throw new IOException("bad WAV header");
            }
            return dataSize * 1000 / byteRate;
        }
    }

    private static long readInt(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }
}
