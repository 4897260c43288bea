package app.net.task;

/**
 * A unit of background work run by TaskExecutor. State: 0 waiting, 1 running, 2 aborted, 3 done,
 * 4 failed; an aborted task does not run and its result is not reported as success.
 */
public abstract class NetTask {
    public static final int STATE_WAITING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_ABORTED = 2;
    public static final int STATE_SUCCESS = 3;
    public static final int STATE_FAILED = 4;

    protected String tag = "";
    private volatile int state = STATE_WAITING;

    /** The work itself; an exception marks the task failed. */
    protected abstract void execute() throws Exception;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isSuccess() {
        return state == STATE_SUCCESS;
    }

    public boolean isFinished() {
        return state >= STATE_ABORTED;
    }
}
