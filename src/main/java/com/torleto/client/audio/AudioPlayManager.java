/*
 * Wraps the SDK AudioPlayer for one file path and reports its callbacks to a single
 * PlaybackListener. Call setPath first, then prepare to build a fresh player bound to the shared
 * OnPlayListener, then play or pause to start it. start and seekTo use the player without a null
 * check, so they need a prior prepare. stop and release drop the player, so playing again needs
 * another prepare. Unless speaker mode is set, SoundPlayer is resumed on every start and suspended
 * on stop.
 */
package com.torleto.client.audio;

import android.content.Context;

import com.netease.nimlib.sdk.media.player.AudioPlayer;
import com.netease.nimlib.sdk.media.player.OnPlayListener;

/**
 * 播放器
 */
public class AudioPlayManager
{
	private PlaybackListener listener = null;
	
	private String path = null;
	
	AudioPlayer player;
	
	OnPlayListener playListener;
	
	boolean speakerOn = false;
	
	Context context;
	
	public AudioPlayManager(Context context) {
		this.context = context;
	}
	
	void notifyState(int state) {
        if (listener != null) {
        	listener.onStateChanged(this, state);
        }
	}
	
	/**
	 * 判断播放状态
	 * @return
	 */
	public boolean isPlaying() {
		if (player != null) {
			return (player.isPlaying());
		}
		return false;
	}
	
	/**
	 * 停止播放
	 * @return
	 */
	public boolean stopIfPlaying()
	{
		if (player != null && player.isPlaying()) {
			player.stop();
			return true;
		} else {
			return false;
		}
	}

	public void pause() {
		// Starts playback with stream type 3; play differs only by passing 0.
		start(3);
	}
	
	public void play() {
		start(0);
	}
	
	public void stop() {
        if (!speakerOn) {
            SoundPlayer.setSuspended(true);
        }
		if (player != null) {
			player.stop();
			player = null;
		}
	}

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

	public void setListener(PlaybackListener pl)
	{
		listener = pl;
	}
	
	public void prepare() {
		if (playListener == null) {
			playListener = new OnPlayListener() {

				@Override
				public void onPrepared() {
					// A prepared player reports state 0 and then state 1, in that order.
					notifyState(0);
					notifyState(1);
				}

				@Override
				public void onPlaying(long elapsedTime) {
	                if (listener != null) {
	                	listener.onPlaying(elapsedTime);
	                }
				}

				@Override
				public void onInterrupt() {
					notifyState(3);
				}

				@Override
				public void onError(String error) {
					notifyState(4);
				}

				@Override
				public void onCompletion() {
					notifyState(2);
				}
			};
		}
		// Any earlier player is stopped and dropped before the new one is built, so each manager
		// holds at most one player.
		if (player != null) {
			player.stop();
			player = null;
		}
        player = new AudioPlayer(context, path, playListener);
	}
	
	public void start(int streamType) {
		if (!speakerOn) {
            SoundPlayer.setSuspended(false);
        }
		player.start(streamType);
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public void seekTo(int pos)
	{
		player.seekTo(pos);
	}
	
	public void release() {
		// Clearing playListener makes the next prepare build a new callback object.
		playListener = null;
		stop();
	}
}
