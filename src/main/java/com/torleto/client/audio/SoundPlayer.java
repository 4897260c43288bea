/*
 * Plays one sound at a time from a source key that doubles as the download URL. playSource looks
 * for a local copy through MediaManager and downloads one on a background thread when none exists.
 * It then posts message 1 to a main-looper handler, which starts an AudioPlayManager on that path.
 * The field state tracks preparation, and listeners receive status 0, -1 or 100 through
 * notifyError. AudioPlayManager events come back through playerListener, which updates the paused,
 * completed, resumeWhenReady and position fields and then forwards each event to every
 * SoundEventListener. getInstance creates a shared instance that the static pause and resume
 * methods drive.
 */
package com.torleto.client.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.core.AppContext;
import app.net.DownloadTask;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.MediaManager;

import java.util.ArrayList;

public class SoundPlayer {
    /**
     * Set only on the shared instance from getInstance; startPlayback then turns the speaker on.
     */
    boolean global = false;
    /**
     * Last value from onPlaying; applyPlayState and setLooping cast it to int for seekTo. Reset to
     * 0 on a new path, on play state 2, on the ready message and in reset().
     */
    long position = 0;
    // 0 idle, 1 downloading, 2 ready, 3 download failed
    private int state = 0;
    /**
     * Source given to playSource; the prepare thread snapshots its hashCode to tell whether the
     * key changed while downloading.
     */
    private String currentKey = "";
    /**
     * Local file of the current sound; when empty, playSource prepares again even for the same
     * key.
     */
    private String currentPath = "";
    AudioPlayManager player = null;
    Context context;
    boolean looping = false;
    boolean paused;
    boolean completed;
    boolean stopped = true;
    /**
     * Resume gate: resumeIfNeeded acts only while this and resumeWhenReady are both true;
     * resetState sets it back to true.
     */
    boolean autoResume = true;
    boolean resumeWhenReady = false;
    /**
     * Set only by reset(); afterwards no new player is started and pending download results are
     * dropped.
     */
    boolean released = false;
    private ArrayList<SoundEventListener> listeners = null;
    /**
     * Assigned in create() on the main looper; the prepare thread posts message 1 here so playback
     * starts on the main thread.
     */
    Handler handler = null;

    /**
     * Reports status 0 before the thread starts, so listeners learn of preparation even when a
     * local file already exists. On download failure it sets state 3, reports -1 and keeps the old
     * currentPath.
     */
    private void startPreparing() {
        state = 1;
        notifyError(this,0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Snapshot of the key at thread start; if playSource switches keys mid-download,
                // the check below fails and this result is dropped.
                int sig = currentKey.hashCode();
                String destPath = MediaManager.findUserFileEncoded(MediaManager.FileType.Sound, currentKey);
                if (destPath == null) {
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.setUrl(currentKey);
                    downloadTask.setSavePath(MediaManager.getUserFileEncoded(MediaManager.FileType.Sound, currentKey));
                    if (!downloadTask.downloadFile()) {
                        state = 3;
                        notifyError(SoundPlayer.this, -1);
                        return;
                    }
                    destPath = downloadTask.getSavePath();
                }
                // State 2 is set only when the result is kept.
                if(!released && sig == currentKey.hashCode()) {
                    currentPath = destPath;
                    state = 2;
                    // handleMessage on the main looper restarts playback of currentPath from
                    // position 0.
                    handler.sendEmptyMessage(1);
                    notifyError(SoundPlayer.this, 100);
                }
            }
        }).start();
    }

    /**
     * Shared instance; every static method below holds the class lock while touching it.
     */
    private static SoundPlayer instance;

    /**
     * Stops the player without setting released; the next getInstance builds a fresh instance.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    /**
     * Stores the flag, then true resumes a sound paused by markResumable and false pauses it now.
     */
    public static synchronized void setAutoResume(boolean a) {
        if (instance != null) {
            instance.autoResume = a;
            if (a)
                resumeInstance();
            else
                pauseInstance();
        }
    }

    /**
     * Leaves autoResume unchanged: true calls resumeInstance and false calls pauseInstance, so
     * resuming still needs autoResume and resumeWhenReady.
     */
    public static synchronized void setSuspended(boolean a) {
        if (instance != null) {
            if (a)
                resumeInstance();
            else
                pauseInstance();
        }
    }

    /**
     * Built from the application context with global and looping both true.
     */
    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = SoundPlayer.create(AppContext.getApplication());
            instance.global = true;
            instance.looping = true;
        }
        return instance;
    }

    public static synchronized void pauseInstance() {
        if (instance != null) {
            instance.markResumable();
        }
    }

    public static synchronized void resumeInstance() {
        if (instance != null) {
            instance.resumeIfNeeded();
        }
    }

    /**
     * Also restores autoResume to true, so any stop undoes an earlier setAutoResume(false).
     */
    private void resetState() {
        stopPlayer();
        resumeWhenReady = false;
        autoResume = true;
    }

    /**
     * Marks stopped before releasing so playWithCheck rebuilds the player next time; locks on the
     * player object while releasing it. Returns true in every case.
     */
    private boolean stopPlayer() {
        stopped = true;
        if (player != null) {
            synchronized (player) {
                player.release();
                player = null;
            }
        }
        return true;
    }

    /**
     * Decision for a repeated key: state 1 waits for the running download; state 0 or 3, or an
     * empty path, starts a new one; otherwise it reports 100 and replays currentPath without an
     * existence check. A new key replaces currentKey and prepares, and any older download's result
     * is then discarded. An empty source reports -1 and returns false.
     */
    public synchronized boolean playSource(String source) {
        if (TextUtils.isEmpty(source)) {
            notifyError(this,-1);
            return false;
        }
        if (this.currentKey.equals(source)) {
            if (this.state == 1) {
                // already preparing this key
            } else if(this.state == 0 || this.state == 3 || TextUtils.isEmpty(currentPath)) {
                startPreparing();
            } else {
                notifyError(this,100);
                playWithCheck(currentPath,false);
            }
        } else {
            currentKey = source;
            startPreparing();
        }
        return true;
    }

    public void stop() {
        resetState();
    }

    /**
     * The handler runs on the main looper and routes messages to the player's handleMessage.
     */
    public static SoundPlayer create(Context context) {
        // playSource must not run before this handler is set, because the prepare thread posts to
        // it.
        SoundPlayer soundPlayer = new SoundPlayer(context);
        soundPlayer.handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                soundPlayer.handleMessage(msg);
                super.handleMessage(msg);
            }
        };
        return soundPlayer;
    }

    private SoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * Unlike playSource's replay, this path must exist according to MediaFileUtil or nothing
     * plays.
     */
    public synchronized boolean play(String path) {
        return playWithCheck(path, true);
    }

    public synchronized void clearListeners() {
        if (listeners != null)
            listeners.clear();
    }

    /**
     * Returns false only for an empty path or, when checkPath is set, a missing file. If the same
     * path is already playing (not stopped), it reapplies the play state on the existing player.
     * Otherwise it releases the old player and builds a new one, and it returns true even when
     * released blocks playback.
     */
    public synchronized boolean playWithCheck(String path, boolean checkPath) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        if (checkPath) {
            if (!MediaFileUtil.exists(path))
                return false;
        }
        boolean sameSound;
        sameSound = currentPath.equals(path);

        if (sameSound) {
            if (!stopped) {
                applyPlayState(true);
                return true;
            }
        }
        else {
            // A different sound must not inherit the old offset.
            position = 0;
        }
        currentPath = path;
        resetState();
        if(!released)
            startPlayback(sameSound);
        return true;
    }

    /**
     * Builds a new AudioPlayManager for each start; it is stored only after prepare, and stopped
     * is cleared before applyPlayState runs.
     */
    private void startPlayback(boolean sameSound) {
        AudioPlayManager player = new AudioPlayManager(context);
        if (global) {
            player.setSpeakerOn(true);
        }
        player.setListener(playerListener);
        player.setPath(currentPath);
        player.prepare();
        this.player = player;
        stopped = false;
        applyPlayState(sameSound);
    }

    /**
     * Clears resumeWhenReady after one resume, so a second call does nothing until markResumable
     * or play state 3 sets it again.
     */
    public void resumeIfNeeded() {
        if (autoResume && resumeWhenReady) {
            applyPlayState(true);
            resumeWhenReady = false;
        }
    }

    /**
     * resumeWhenReady is set only when stopIfPlaying returns true, so a sound that was not playing
     * is not resumed later.
     */
    public void markResumable() {
        if (stopped) {
            return;
        }
        if (player.stopIfPlaying()) {
            resumeWhenReady = true;
        }
    }

    /**
     * Seeks only for a restart of the same sound with progress saved. Example: position 4200 and
     * the same path replayed after a stop gives seekTo(4200); for a new path, position was already
     * reset to 0, so no seek happens.
     */
    private void applyPlayState(boolean sameSound) {
        if(released)
            return ;
        if (looping) {
            player.pause();
        } else
            player.play();
        if (sameSound && position > 0) {
            player.seekTo((int) position);
        }
    }

    /**
     * Sets released last and leaves it set, so later playWithCheck calls return true without
     * starting playback.
     */
    public void reset() {
        stop();
        clearListeners();
        position = 0;
        currentPath = "";
        currentKey = "";
        released = true;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Acts only on a real change; when a player is playing, it reapplies the state and seeks back
     * to position.
     */
    public void setLooping(boolean looping) {
        if (looping != this.looping) {
            this.looping = looping;
            if (player != null && player.isPlaying()) {
                if (this.looping)
                    player.pause();
                else
                    player.play();
                player.seekTo((int) position);
            }
        }
    }

    /**
     * Updates the flags for states 0 to 3 and then forwards every state, including unlisted
     * values, to the listeners.
     */
    PlaybackListener playerListener = new PlaybackListener() {
        @Override
        public void onStateChanged(AudioPlayManager audioPlayer, int playState) {
            switch (playState) {
                case 0:
                    completed = true;
                    break;
                case 1:
                    completed = true;
                    resumeWhenReady = false;
                    paused = true;
                    break;
                case 3:
                    resumeWhenReady = true;
                    paused = false;
                    break;
                case 2:
                    position = 0;
                    resumeWhenReady = false;
                    paused = false;
                    break;
            }
            notifyStateChanged(SoundPlayer.this, playState);
        }

        @Override
        public void onPlaying(long rate) {
            position = rate;
            notifyProgress(SoundPlayer.this, rate);
        }
    };

    /**
     * Clears position and stopped so playWithCheck builds a new player even for the same path; the
     * file is not rechecked because the prepare thread just produced it.
     */
    void handleMessage(Message m) {
        if(m.what == 1){
            position = 0;
            stopPlayer();
            playWithCheck(currentPath,false);
        }
    }

    /**
     * Creates the list on first use; duplicates are kept, and each entry receives every callback.
     */
    public synchronized void addListener(SoundEventListener soundEventListener) {
        if (listeners == null) {
            listeners = new ArrayList<>(1);
        }
        listeners.add(soundEventListener);
    }

    /**
     * Iterates the live list; an exception in one listener skips the rest and is swallowed.
     */
    void notifyStateChanged(SoundPlayer sender, int stateArg) {
        if (listeners == null)
            return;
        if (listeners != null) {
            try {
                for (SoundEventListener l : listeners)
                    l.onStateChanged(sender, stateArg);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Copies the list under the lock because the prepare thread calls this off the main thread.
     * Status codes used above: 0 preparing, -1 empty source or failed download, 100 ready.
     */
    void notifyError(SoundPlayer sender, int status) {
        if (listeners == null)
            return;
        if (listeners != null) {
            ArrayList<SoundEventListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(listeners);
            }
            try {
                for (SoundEventListener l : copy)
                    l.onStatusChanged(sender, status);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Called for every onPlaying value; a throwing listener stops delivery to later ones for that
     * value.
     */
    void notifyProgress(SoundPlayer sender, long progress) {
        if (listeners == null)
            return;
        if (listeners != null) {
            try {
                for (SoundEventListener l : listeners)
                    l.onProgress(sender, progress);
            } catch (Exception e) {

            }
        }
    }

}
