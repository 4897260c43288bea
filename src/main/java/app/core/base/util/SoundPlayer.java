package app.core.base.util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * A short sound (ring, tone or alert) played from a Uri on one audio stream, as AlertManager and
 * CallRingPlayer use it: create, set looping and volume, play, stop.
 */
public class SoundPlayer {

    private final MediaPlayer player = new MediaPlayer();
    private boolean prepared = false;

    public static SoundPlayer create(Context context, Uri uri) {
        return create(context, uri, AudioManager.STREAM_NOTIFICATION);
    }

    public static SoundPlayer create(Context context, Uri uri, int streamType) {
        SoundPlayer sound = new SoundPlayer();
        try {
            sound.player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(streamType).build());
            sound.player.setDataSource(context, uri);
            sound.player.prepare();
            sound.prepared = true;
        } catch (Exception e) {
            sound.prepared = false;
        }
        return sound;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setVolume(int left, int right) {
        player.setVolume(left / 10f, right / 10f);
    }

    public void adjustVolume(int volume) {
        setVolume(volume, volume);
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void play() {
        if (prepared) player.start();
    }

    public void stop() {
        if (prepared && player.isPlaying()) player.stop();
        player.release();
        prepared = false;
    }
}
