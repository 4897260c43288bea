package com.torleto.client.timedtask;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The worker thread that TimedTaskHandler's tasks run on; destroy (at logout) stops it and drops
 * the tasks still waiting.
 */
public class TimedTaskScheduler {
    private static HandlerThread thread;
    private static Handler handler;

    static synchronized Handler getHandler() {
        if (handler == null) {
            thread = new HandlerThread("timed-task");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    static synchronized void cancelAll() {
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    public static synchronized void destroy() {
        cancelAll();
        if (thread != null)
            thread.quit();
        thread = null;
        handler = null;
        TimedTaskHandler.clearTasks();
    }
}
