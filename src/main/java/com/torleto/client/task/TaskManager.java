/*
 * Singleton that runs CacheableTasks on one TaskExecutor and keeps a static map from tag to the
 * latest task. addTask aborts a task already stored under the same tag, stores the new one and
 * executes it. The executor callback removes a map entry once its task succeeds or finishes.
 */
package com.torleto.client.task;

import app.net.task.NetTask;
import app.net.task.TaskCallback;
import app.net.task.TaskExecutor;

import com.torleto.platform.tools.AppLogs;

import java.util.HashMap;

public class TaskManager {
    private static TaskManager instance = null;

    protected static HashMap<String, CacheableTask> taskCache = new HashMap<>(10);

    TaskExecutor scheduler = new TaskExecutor();

    private TaskManager() {
        super();
    }

    /**
     * The listener field is set during construction, so it already exists when it is registered on
     * the scheduler here, on first creation only.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
            instance.scheduler.setCallback(instance.listener);
        }
        return instance;
    }

    TaskCallback listener = new TaskCallback() {

        @Override
        public void onStateChanged(NetTask task, Exception errHint) {
            if (task.isSuccess()) {
                removeFinishedTask(task);
            } else if (task.isFinished()) {
                removeFinishedTask(task);
            }
        }
    };

    private synchronized void removeFinishedTask(NetTask task) {
        Object cached = taskCache.get(task.getTag());
        // Identity check. If task A with tag "x" was replaced by B, A finishing later finds B
        // under "x" and leaves B's entry in place.
        if (cached == task) {
            removeTask(task.getTag());
        }
    }

    private synchronized void removeTask(String tag) {
        if (taskCache.containsKey(tag)) {
            synchronized (taskCache) {
                taskCache.remove(tag);
                return;
            }
        }
    }

    public synchronized void addTask(CacheableTask task) {
        if (taskCache.containsKey(task.getTag())) {
            synchronized (taskCache) {
                // For Abort
                CacheableTask obj = taskCache.remove(task.getTag());
                if (obj != null)
                    obj.setState(2);
            }
        }
        // If execute throws, the exception is only logged, and the entry put here stays in the
        // map.
        taskCache.put(task.getTag(), task);
        try {
            scheduler.execute(task);
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }
}
