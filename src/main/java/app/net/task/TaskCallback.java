package app.net.task;

/** Told when a task run by TaskExecutor has ended; error is the failure, or null. */
public interface TaskCallback {
    void onStateChanged(NetTask task, Exception error);
}
