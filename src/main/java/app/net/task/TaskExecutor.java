package app.net.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks one after another on a worker thread and reports each end to the callback. */
public class TaskExecutor {
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private TaskCallback callback;

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	public void execute(final NetTask task) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				if (task.getState() == 0) {
					task.setState(1);
					try {
						task.setState(task.doTask() ? 3 : 4);
					} catch (Exception e) {
						error = e;
						task.setState(4);
					}
				}
				if (callback != null)
					callback.onStateChanged(task, error);
			}
		});
	}
}
