/*
 * Listener that TaskQueue calls with each task or result it delivers.
 */
package app.callback;

import java.util.EventListener;

public interface TaskListener extends EventListener  {

	public void onTaskDone(Task task);
}
