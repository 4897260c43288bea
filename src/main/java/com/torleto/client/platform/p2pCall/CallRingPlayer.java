/*
 * Plays call sounds and vibration for one Context, holding at most one SoundPlayer and one
 * Vibrator at a time. playTone maps a type from 1 to 11 to a bundled raw resource or, for 9, the
 * system default ringtone, and picks looping, stream type and volume per type. startRinging reads
 * AccountSettings to choose between no ringing, vibration, the system ringtone (tone 9) or the
 * bundled ring (tone 8), and stopRinging stops both the player and the vibration.
 */
package com.torleto.client.platform.p2pCall;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;

import app.core.base.util.SoundPlayer;

import com.torleto.client.storage.AccountSettings;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AlertManager;
import com.torleto.platform.tools.AppLogs;

import app.core.AppContext;

public class CallRingPlayer
{
    private Context context;
    /**
     * Current player; playSound stops and drops it before creating the next one, so only one sound
     * plays through this object.
     */
    SoundPlayer ringtonePlayer;
    /**
     * Reset to false on every playSound call and set true only for types 1, 8, 9 and 10.
     */
    boolean looping = false;
    /**
     * Cached system vibrator; stopVibration cancels it and sets it to null, so the next start
     * fetches it again.
     */
    Vibrator vibrator;

    public CallRingPlayer(Context pContext)
    {
        this.context = pContext;
    }


    /**
     * Any type outside 1 to 11 leaves ringResId at 0, so the call only stops the previous sound
     * and returns.
     */
    private void playSound(int type)
    {
        int ringResId = 0;
        looping = false;
        if (ringtonePlayer != null)
        {
            try
            {
                ringtonePlayer.stop();
                ringtonePlayer = null;
            } catch (Exception e)
            {
                AppLogs.logException(e);
            }
        }

        switch (type)
        {
        case 1:
            looping = true;
            ringResId = R.raw.ringback;
            break;
        case 2:
            ringResId = R.raw.call_ended;
            break;
        case 3:
            ringResId = R.raw.call_started;
            break;
        case 4:
            ringResId = R.raw.busy;
            break;
        case 5:
            ringResId = R.raw.nothing;
            break;
        case 6:
            ringResId = R.raw.callunable;
            break;
        case 7:
            ringResId = R.raw.network;
            break;
        case 8:
            ringResId = R.raw.ring;
            looping = true;
            break;
        case 9:
            looping = true;
            // RingtoneManager.TYPE_RINGTONE
            ringResId = 1;
            break;
        case 10:
            ringResId = R.raw.turth_wait;
            looping = true;
            break;
        case 11:
            ringResId = R.raw.call_started;
            break;
        }

        if (ringResId <= 0) return;

        android.net.Uri uri = null;
        try
        {
            // Stream type stays 0, AudioManager.STREAM_VOICE_CALL, for all types but 1, 8 and 10;
            // types 1 and 10 use the music stream and 8 the ring stream.
            int streamType = 0;
            if (type == 10 || type == 1)
            {
                streamType = AudioManager.STREAM_MUSIC;
            }
            else if (type == 8)
            {
                streamType = AudioManager.STREAM_RING;
            }
            // Type 9 turns ringResId into the system default ringtone URI; every other type loads
            // a bundled raw resource.
            if (type == 9)
            {
                uri = RingtoneManager.getDefaultUri(ringResId);
            } else
            {
                uri = AlertManager.getRawUri(ringResId);
            }

            ringtonePlayer = SoundPlayer.create(context, uri, streamType);
            ringtonePlayer.setLooping(looping);

            // Type 11 plays call_started muted, which is all that sets it apart from type 3; type
            // 10 gets volume 4, 4, and type 8 keeps the player's default volume.
            if (type == 11)
            {
                this.ringtonePlayer.setVolume(0, 0);
            } else if (type == 10 || type == 8)
            {
                if (type == 10)
                {
                    this.ringtonePlayer.setVolume(4, 4);
                }
            }
            ringtonePlayer.play();
        } catch (Exception e)
        {
            // A failure while creating or starting the player also cancels any vibration through
            // stopRinging.
            stopRinging();
            AppLogs.logException(e);
        }
    }

    /**
     * 开始呼叫 响铃
     */
    public void startRinging()
    {
        startRinging(true);
    }

    /**
     * Failures from stop are ignored so stopVibration still runs; the player reference is kept,
     * not set to null.
     */
    public void stopRinging()
    {
        try
        {
            if (ringtonePlayer != null) ringtonePlayer.stop();
        } catch (Exception e)
        {
        }
        stopVibration();
    }

    /**
     * 音量变化
     * @param volume
     */
    public void setVolume(int volume)
    {
        if (ringtonePlayer != null) ringtonePlayer.adjustVolume(volume);
    }

    /**
     * 播的是音调
     *
     * @param toneType
     */
    public void playTone(int toneType)
    {
        playSound(toneType);
    }

    /**
     * Does nothing when call alerts are off, and cancels any earlier vibration first. Example:
     * notifications and sound on with follow-system and ringer mode normal give toneId 1 and
     * playTone(9), the system ringtone; without follow-system they give toneId 2 and playTone(8),
     * the bundled ring.
     */
    public void startRinging(boolean vibrate)
    {
        boolean enableRing = AccountSettings.isCallAlertEnabled();
        if (!enableRing)
        {
            return;
        }
        stopVibration();
        boolean notifyEnabled = AccountSettings.isNotifyEnabled();
        boolean soundEnabled = AccountSettings.isSoundEnabled();
        int toneId = 0; // 0不响铃，1系统铃声，2自带铃声
        if(notifyEnabled && soundEnabled && AccountSettings.isFollowSystem())
        {
            int ringerMode = AlertManager.getInstance().getRingerMode();
            switch (ringerMode)
            {
            case AudioManager.RINGER_MODE_VIBRATE:
                // In vibrate mode only the vibration runs, without a ringtone.
                toneId = 0;
                // 震动
                try
                {
                    // Fetched lazily from the application context because stopVibration sets the
                    // field back to null.
                    if (vibrator == null)
                    {
                        vibrator = (Vibrator) AppContext.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                    }

                    // The pattern waits 700 ms, vibrates 1000 ms, and repeats that twice; repeat
                    // index 0 restarts it from the beginning.
                    if (vibrator != null)
                        vibrator.vibrate(new long[]{700, 1000, 700, 1000}, 0); //循环震动，直到停止
                } catch (Exception ex)
                {
                }
                break;
            // Silent mode leaves toneId at 0 and starts no vibration.
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                toneId = 1;
                break;
            default:
                break;
            }
        }
        else
        {
            // Outside follow-system mode, sound and vibration are chosen independently, so both
            // can run together.
            if (notifyEnabled && soundEnabled) toneId = 2; // 响铃
            if (notifyEnabled && AccountSettings.isVibrateEnabled())
            {
                try
                {
                    if (vibrator == null)
                    {
                        vibrator = (Vibrator) AppContext.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
                    }

                    // 震动
                    if (vibrator != null)
                        vibrator.vibrate(new long[]{700, 1000, 700, 1000}, 0); //循环震动，直到停止
                } catch (Exception ex)
                {
                }
            }
        }
        if(toneId > 0)
        {
            playTone(toneId == 1 ? 9 : 8);
        }
    }

    /**
     * Failures from cancel are swallowed and the reference is always dropped, so the next start
     * fetches a new vibrator.
     */
    void stopVibration()
    {
        try
        {
            if (vibrator != null)
            {
                try
                {
                    vibrator.cancel();
                } catch (Exception e1)
                {
                }
                vibrator = null;
            }
        } catch (Exception e)
        {
        }
    }
}
