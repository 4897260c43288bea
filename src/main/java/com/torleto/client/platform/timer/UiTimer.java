package com.torleto.client.platform.timer;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.callback.TripleCallback;

/**
 * A one-shot timer on the main thread: start(ms) calls the callback with code 0 after ms, unless
 * clear was called first or the activity has finished.
 */
public class UiTimer {
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TripleCallback callback;
    private boolean prepared;

    private UiTimer(Activity activity) {
        this.activity = activity;
    }

    public static UiTimer create(Activity activity) {
        return new UiTimer(activity);
    }

    public void clear() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
    }

    public void prepare() {
        prepared = true;
    }

    public void setCallback(TripleCallback callback) {
        this.callback = callback;
    }

    public void start(long delayMs) {
        if (!prepared)
            prepare();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null && prepared && (activity == null || !activity.isFinishing()))
                    callback.onTriple(0, null, null, null);
            }
        }, delayMs);
    }
}
