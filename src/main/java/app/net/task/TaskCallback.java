package app.net.task;

public interface TaskCallback {
	/** The task ended (isFinished); errHint is what it threw, or null. */
	void onStateChanged(NetTask task, Exception errHint);
}
