/*
 * Plays short alert sounds and vibrations through one shared singleton, choosing between sound and
 * vibration from the caller's play mode and the device ringer mode. The singleton holds the
 * AudioManager fetched at construction, a Vibrator fetched on first use, the current SoundPlayer
 * and a cached CallRingPlayer, all shared by every caller. playSound makes a new SoundPlayer only
 * once the previous one has stopped, stopAll and cancelVibrate interrupt what is running, and
 * getCallPlayer with releaseCallPlayer manage the call ring player on their own.
 */
package com.torleto.platform.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import app.core.base.util.SoundPlayer;

import com.torleto.client.platform.p2pCall.CallRingPlayer;

import app.core.AppContext;

import com.torleto.jtycore.R;

public class AlertManager {

	/**
	 * Created when the class loads, so the null check in getInstance only matters if this field is
	 * ever cleared.
	 */
	private static AlertManager instance = new AlertManager();
	AudioManager audioManager = null;
	Vibrator vibrator = null;
	CallRingPlayer callPlayer = null;

	/**
	 * Builds an android.resource URI from the package name and a raw resource id, the form
	 * SoundPlayer.create takes for bundled sounds.
	 */
	public static Uri getRawUri(int id) {
		return Uri.parse("android.resource://"
				+ AppContext.getApplication().getPackageName() + "/" + id);
	}

	/**
	 * Creates the CallRingPlayer on first request and returns that same instance until
	 * releaseCallPlayer(true) drops it.
	 */
	public static CallRingPlayer getCallPlayer() {
		if (getInstance().callPlayer == null) {
			getInstance().callPlayer = new CallRingPlayer(AppContext
					.getApplication());
		}
		return getInstance().callPlayer;
	}

	public static AlertManager getInstance() {
		if (instance == null)
			instance = new AlertManager();
		return instance;
	}

	private AlertManager() {
		audioManager = (AudioManager) AppContext.getApplication()
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Clears the launcher's unread badge. On this platform the badge is the count of the app's
	 * posted notifications, which the caller cancels itself; vendor launcher badges are not kept.
	 */
	public void clearBadge() {
	}

	/**
	 * Falls back to RINGER_MODE_NORMAL when no AudioManager was obtained.
	 */
	public int getRingerMode() {
		if (audioManager != null)
			return audioManager.getRingerMode();
		else
			return AudioManager.RINGER_MODE_NORMAL;

	}

	public void cancelVibrate() {
		if (vibrator == null) {
			vibrator = (Vibrator) AppContext.getApplication().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * Stops the sound but keeps its reference, which playSound later discards because it no longer
	 * plays; the Vibrator is released so the next use fetches it again, and all exceptions are
	 * swallowed.
	 */
	public void stopAll() {
		try {
			if (ringtone != null) {
				if (ringtone.isPlaying()) {
					ringtone.stop();
				}
			}
			if (vibrator != null) {
				try {
					vibrator.cancel();
				} catch (Exception e) {

				}
				vibrator = null;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * The pattern alternates off and on durations in milliseconds, and repeat is the index to loop
	 * from, or -1 for once.
	 */
	public void vibrate(long[] pattern, int repeat) {
		if (vibrator == null) {
			vibrator = (Vibrator) AppContext.getApplication().getSystemService(
					Context.VIBRATOR_SERVICE);
		}
		if (vibrator != null) {
			vibrator.vibrate(pattern, repeat);
		}
	}

	public void playSound(int sndId) {
		playSound(sndId, 1);
	}

	int lastRingerMode = -1;
	/**
	 * Shared by all playSound calls; replaced only after it has stopped playing.
	 */
	SoundPlayer ringtone = null;

	/**
	 * playWay：1 响铃，2 震动，3 响铃和震动，4 响铃（不受震动模式限制），5 响铃和震动（不受震动模式限制）
	 */
	public void playSound(int sndId, int playWay) {
		// Read once per call; playWay 4 and 5 ignore it, and the others fall back to vibration
		// alone when it is RINGER_MODE_VIBRATE.
		int mode = audioManager.getRingerMode();
		lastRingerMode = mode;
		try {
			// Example: playWay 1 with the ringer on normal plays the sound here, while playWay 1
			// in vibrate mode goes to the else branch and vibrates instead.
			if (playWay == 5 || playWay == 4
					|| mode != AudioManager.RINGER_MODE_VIBRATE) {
				try {
					// A sound still playing makes the call return at once, so a new alert neither
					// plays nor vibrates over it; a finished player is stopped and cleared.
					if (ringtone != null)
						if (ringtone.isPlaying()) {
							return;
						} else {
							ringtone.stop();
							ringtone = null;
						}
				} catch (Exception err) {

				}
				// Id 6 uses the system default notification sound and id 7 plays on STREAM_MUSIC;
				// any id not listed leaves ringtone null, so nothing plays or vibrates.
				switch (sndId) {
				case 4:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.gift_receive));
					break;
				case 5:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.gift_send));
					break;
				case 0:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.msg_recv));
					break;
				case 1:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.push_message));
					break;
				case 2:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.msg));
					break;
				case 3:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.play_completed));
					break;
				case 6:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					break;
				case 7:
					ringtone = SoundPlayer.create(AppContext
							.getApplication(), getRawUri(R.raw.turth_sund_tip),
							AudioManager.STREAM_MUSIC);
					break;
				}
				if (ringtone != null) {
					if (ringtone.isPlaying())
						return;
					// Modes 1, 3, 4 and 5 play and modes 2, 3 and 5 vibrate; mode 2 still creates
					// the player but never starts it.
					if (playWay == 1
							|| playWay == 3
							|| playWay == 5
							|| playWay == 4) {
						ringtone.play();
					}
					if (playWay == 2
							|| playWay == 3
							|| playWay == 5) {
						if (vibrator == null) {
							vibrator = (Vibrator) AppContext.getApplication()
									.getSystemService(Context.VIBRATOR_SERVICE);
						}

						if (vibrator != null) {
							// Waits 700 ms, vibrates 100 ms, no repeat.
							vibrator.vibrate(new long[] { 700, 100 }, -1);

						}
					}
				}
			} else {
				// In vibrate mode sndId 2 stays silent; every other id gets the same pattern
				// below.
				if (mode == AudioManager.RINGER_MODE_VIBRATE
						&& (sndId == 2)) {
					return;
				}
				try {
					if (vibrator == null) {
						vibrator = (Vibrator) AppContext.getApplication()
								.getSystemService(Context.VIBRATOR_SERVICE);
					}
					if (vibrator != null) {
						switch (sndId) {
						case 0:
						case 2:
						default:
							// Waits 700 ms, then vibrates one second, no repeat.
							vibrator.vibrate(new long[] { 700, 1000 }, -1);
							break;
						}
					}
				} catch (Exception err) {

				}
			}

		} catch (Exception err) {
			AppLogs.logException(err);
		}
	}

	/**
	 * Calls playTone(2) on the cached player if there is one; only destroy true drops the
	 * reference so getCallPlayer builds a new player.
	 */
	public void releaseCallPlayer(boolean destroy) {
		if (callPlayer != null) {
			callPlayer.playTone(2);
			if (destroy)
				callPlayer = null;
		}
	}

}
