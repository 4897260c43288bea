/*
 * Runs one AudioRecordManager at a time and pauses or resumes the shared SoundPlayer around it.
 * play builds a new recorder under the object lock, calls setSuspended(false) and then starts
 * recording. pause, resume and reset call setSuspended(true), which resumes the shared sound.
 */
package com.torleto.client.audio;

import android.content.Context;

public class SoundPlayerController {
    Context context;
    AudioRecordManager activePlayer = null;
    public SoundPlayCallback callback = null;
    boolean muted = false;
    private boolean looping = false;
    SoundPlayer currentSound = null;

    public SoundPlayerController(Context context) {
        this.context = context;
    }

    /**
     * Refuses while the current recorder is recording, reporting onLoading(true) and returning
     * false. Otherwise it releases the old recorder and replaces it; the looping flag goes to
     * setUseAmr.
     */
    public boolean play(int start) {
        synchronized (this) {
            if (activePlayer != null) {
                if (activePlayer.recording) {
                    if (callback != null) {
                        callback.onLoading(true);
                    }
                    return false;
                }
                else {
                    activePlayer.release();
                }
            }
            activePlayer = new AudioRecordManager(context);
            activePlayer.setUseAmr(looping);
            activePlayer.prepare(start);
            activePlayer.listener = callback;
        }
        SoundPlayer.setSuspended(false);
        // Runs outside the lock, after the shared sound has been asked to pause.
        activePlayer.startRecord();
        return true;
    }

    public void setLooping(boolean looping){
        this.looping = looping;
    }

    public boolean pause() {
        if (activePlayer != null) {
            activePlayer.stopRecord();
            SoundPlayer.setSuspended(true);
            return true;
        }
        return false;
    }

    /**
     * Resets the sound, which marks it released, and drops the reference; returns true in every
     * case.
     */
    public boolean stopCurrent() {
        if (currentSound != null) {
            synchronized (currentSound) {
                currentSound.reset();
                currentSound = null;
            }
        }
        return true;
    }

    public void reset() {
        if (activePlayer != null) {
            activePlayer.listener = null;
            activePlayer.release();
        }
        stopCurrent();
        SoundPlayer.setSuspended(true);
    }

    public boolean resume() {
        if (activePlayer != null) {
            activePlayer.release();
            SoundPlayer.setSuspended(true);
            return true;
        }
        return false;
    }

    /**
     * Only a change is applied, and it is forwarded to currentSound.setLooping.
     */
    public void setMuted(boolean b) {
        if (b != muted) {
            muted = b;
            if (currentSound != null) {
                currentSound.setLooping(b);
            }
        }
    }
}
