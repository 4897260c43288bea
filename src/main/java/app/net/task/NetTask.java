package app.net.task;

/**
 * A background job that a TaskExecutor runs once. State: 0 new, 1 running, 2 aborted, 3 done,
 * 4 failed. The tag names the job (TaskManager keeps one task per tag).
 */
public abstract class NetTask {
	protected String tag = getClass().getName();
	private volatile int state = 0;

	public String getTag() {
		return tag;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isSuccess() {
		return state == 3;
	}

	public boolean isFinished() {
		return state >= 2;
	}

	/** The job itself, run off the main thread; true when it succeeded. */
	protected abstract boolean doTask() throws Exception;
}
