package app.core.base.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays one short sound (an alert or a ring) from a Uri on an audio stream. Volumes are levels from
 * 0 (silent) to 10 (full).
 */
public class SoundPlayer {
    private static final int MAX_LEVEL = 10;

    private final MediaPlayer player;

    private SoundPlayer(MediaPlayer player) {
        this.player = player;
    }

    public static SoundPlayer create(Context context, Uri uri) {
        return create(context, uri, -1);
    }

    /** A player for the sound, prepared on the given stream (AudioManager.STREAM_*; -1 the default); null when it cannot be read. */
    public static SoundPlayer create(Context context, Uri uri, int streamType) {
        if (context == null || uri == null) {
            return null;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            if (streamType >= 0) {
                mp.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            }
            mp.setDataSource(context, uri);
            mp.prepare();
            return new SoundPlayer(mp);
        } catch (Exception e) {
            mp.release();
            return null;
        }
    }

    public void play() {
        player.start();
    }

    public boolean isPlaying() {
        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Stops the sound and frees the player; it cannot play again. */
    public void stop() {
        try {
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException ignored) {
        }
        player.release();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setVolume(int left, int right) {
        player.setVolume(level(left), level(right));
    }

    public void adjustVolume(int volume) {
        setVolume(volume, volume);
    }

    private static float level(int v) {
        return Math.max(0, Math.min(MAX_LEVEL, v)) / (float) MAX_LEVEL;
    }
}
