package app.net.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs NetTasks on a small pool of worker threads and reports each end to the callback. */
public class TaskExecutor {
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private volatile TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void execute(final NetTask task) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                if (task.getState() != NetTask.STATE_ABORTED) {
                    task.setState(NetTask.STATE_RUNNING);
                    try {
                        task.execute();
                        if (task.getState() == NetTask.STATE_RUNNING) {
                            task.setState(NetTask.STATE_SUCCESS);
                        }
                    } catch (Exception e) {
                        error = e;
                        task.setState(NetTask.STATE_FAILED);
                    }
                }
                TaskCallback cb = callback;
                if (cb != null) {
                    cb.onStateChanged(task, error);
                }
            }
        });
    }
}
