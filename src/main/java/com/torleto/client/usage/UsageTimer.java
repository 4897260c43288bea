package com.torleto.client.usage;

import android.os.Handler;
import android.os.Looper;

/**
 * Times the session that the app spends in the foreground. The bridge handler posts its status
 * messages through it and calls tick; the activity tracker suspends and resumes it; responses sync
 * the server clock through syncSession.
 */
public class UsageTimer extends Handler {

    private static UsageTimer instance;

    /** Seconds that the server clock runs ahead of the local one. */
    private long serverOffset = 0;
    private long resumedAt = 0;
    private long activeMillis = 0;
    private boolean running = false;

    private UsageTimer() {
        super(Looper.getMainLooper());
    }

    public static synchronized UsageTimer getInstance() {
        if (instance == null) {
            instance = new UsageTimer();
        }
        return instance;
    }

    public void syncSession(long serverTime, long localTime) {
        if (serverTime > 0) {
            serverOffset = serverTime - localTime;
        }
    }

    public synchronized void restoreSession() {
        activeMillis = 0;
        resumeSession();
    }

    public synchronized void resumeSession() {
        if (!running) {
            running = true;
            resumedAt = System.currentTimeMillis();
        }
    }

    public synchronized void suspendSession() {
        tick();
        running = false;
    }

    /** Adds the time since the last tick to the session. */
    public synchronized void tick() {
        if (running) {
            long now = System.currentTimeMillis();
            activeMillis += now - resumedAt;
            resumedAt = now;
        }
    }

    /** The bridge's periodic status message: the time so far is counted into the session. */
    public synchronized void commitSession() {
        tick();
    }

    /** With force, the time counted so far starts over (it was handed on with the last upload). */
    public synchronized void checkUpload(boolean force) {
        if (force) {
            tick();
            activeMillis = 0;
        }
    }

    /** Ends the session at logout: the timer stops and its count starts over. */
    public synchronized void resetState() {
        running = false;
        activeMillis = 0;
    }
}
