/*
 * Task pipeline built on two LIFO stacks: queued tasks for a producer listener and results for a
 * consumer listener. start() runs the producer on a new thread with the top task. The default
 * producer pushes that task as a result and calls dispatch(). dispatch() hands the top result to
 * the consumer in one of three ways: inline when synchronous, on a new worker thread, or through a
 * Handler message (via cancel) when busy is set. proceed() moves every queued task into the
 * results and posts that message. An empty stack yields a fresh empty Task, except in synchronous
 * dispatch, which can pass null.
 */
package app.callback;

import android.os.Handler;
import android.os.Message;

import com.torleto.platform.tools.AppLogs;

import java.util.Stack;

public class TaskQueue {

	/**
	 * Consumer-side results, created on the first pushResult and popped newest first.
	 */
	protected Stack<Task> resultStack = null;

	/**
	 * Producer-side tasks, created on the first pushTask and popped newest first.
	 */
	protected Stack<Task> taskStack = null;

	protected TaskListener consumer;
	/**
	 * Message code the Handler reacts to: 0 for synchronous queues, otherwise this object's
	 * hashCode, set in the constructor.
	 */
	protected int taskCode = 0;
	boolean synchronous = false;
	boolean stopped = false;

	private TaskListener producerListener;

	Thread workerThread = null;
	int threadPriority = 9;
	/**
	 * Set by the default producer before it calls dispatch, which then delivers through the
	 * Handler via cancel. Cleared by cancel and by synchronous dispatch.
	 */
	public boolean busy = false;

	Handler handler = null;

	/**
	 * Producer used when none is set: it turns the polled task into a result and dispatches it to
	 * the consumer.
	 */
	TaskListener defaultConsumer = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {
			busy = true;
			addResult(task);
			dispatch();
		}
	};

	public TaskQueue() {
		this(false);
	}

	private Task pollTask() {
		if (taskStack != null) {
			if (!taskStack.isEmpty()) {
				return taskStack.pop();
			}
		}
		return null;
	}

	private Task pollResult() {
		if (resultStack != null) {
			if (!resultStack.isEmpty()) {
				return resultStack.pop();
			}
		}
		return null;
	}

	private void initHandler() {
		try {
			// The no-argument Handler binds to the calling thread's Looper and throws on a thread
			// without one. The exception is logged and handler stays null, so cancel then posts
			// nothing.
			handler = new Handler() {
				@Override
				public void handleMessage(android.os.Message msg) {
					// The consumer is read when the message arrives, so a consumer set after
					// posting still receives the result.
					if (msg.what == taskCode) {
						if (consumer != null) {
							Task task = pollResult();
							if (task == null) {
								task = new Task();
							}
							task.fromHandler = true;
							task.setOwner(TaskQueue.this);
							consumer.onTaskDone(task);
						}
					}
				};
			};
		} catch (Exception e) {
			AppLogs.logException(e);
		}
	}

	/**
	 * Removing pending messages first means several cancels before the Handler runs deliver only
	 * one result. stopped and busy are reset whether or not a message was sent.
	 */
	public void cancel() {
		if (!stopped) {
			ensureHandler();
			if (handler != null) {
				handler.removeMessages(taskCode);
				Message msg = new Message();
				msg.what = taskCode;
				handler.sendMessage(msg);
			}
		}
		stopped = false;
		busy = false;
	}

	public TaskQueue(Boolean synchronous) {
		this.synchronous = synchronous;
		if (!synchronous) {
			// Asynchronous queues use this object's hashCode as their Handler message code.
			taskCode = hashCode();
		}
	}

	public void addTask(Task task) {
		pushTask(task, false);
	}

	public void addResult(Task result) {
		pushResult(result, false);
	}

	public void start() {
		stopped = false;
		ensureHandler();
		if (producerListener == null) {
			producerListener = defaultConsumer;
		}

		if (workerThread != null) {
			// A thread still RUNNABLE is only dropped from the field, not stopped. A new thread is
			// always started after this.
			if (workerThread.getState() == Thread.State.RUNNABLE) {
				workerThread = null;
			}
		}

		workerThread = new Thread() {

			@Override
			public void run() {
				if (producerListener != null) {
					Task task = pollTask();
					if (task == null) {
						task = new Task();
					}
					task.fromHandler = false;
					task.setOwner(TaskQueue.this);
					producerListener.onTaskDone(task);
				}
			}

		};
		workerThread.setPriority(threadPriority);
		workerThread.start();
	}

	/**
	 * With reset, the stack is cleared even when task is null. Without reset, a task already
	 * present is moved to the top instead of being duplicated: with A and B queued (B on top),
	 * pushTask(A, false) leaves A on top.
	 */
	public void pushTask(Task task, boolean reset) {
		if (reset) {
			if (taskStack != null) {
				taskStack.clear();
			}
		}
		if (task == null) {
			return;
		}
		if (taskStack == null) {
			taskStack = new Stack<Task>();
		}
		if (!reset) {
			if (taskStack.contains(task)) {
				taskStack.remove(task);
			}
		}
		taskStack.push(task);
	}

	public void pushResult(Task result, boolean reset) {
		if (reset) {
			if (resultStack != null) {
				resultStack.clear();
			}
		}
		if (result == null) {
			return;
		}
		if (resultStack == null) {
			resultStack = new Stack<Task>();
		}
		if (!reset) {
			if (resultStack.contains(result)) {
				resultStack.remove(result);
			}
		}
		resultStack.push(result);
	}

	/**
	 * Sets the producer listener that start runs; the consumer field is left unchanged.
	 */
	public void setConsumer(TaskListener consumer) {
		setProducer(consumer, null);
	}

	public void setConsumerWithResult(TaskListener consumer, Task data) {
		this.consumer = consumer;
		addResult(data);
	}

	/**
	 * The consumer receives results and the producer receives tasks. Passing null data queues
	 * nothing.
	 */
	public void setConsumers(TaskListener consumer, TaskListener producer) {
		setConsumerWithResult(consumer, null);
		setProducer(producer, null);
	}

	public void dispatch() {
		if (synchronous) {
			if (consumer != null) {
				consumer.onTaskDone(pollResult());
			}
			busy = false;
		} else {
			// busy is set by the default producer, so its hand-off is delivered on the Handler's
			// thread instead of a new worker thread.
			if (busy) {
				cancel();
			} else {
				ensureHandler();

				if (workerThread != null) {
					if (workerThread.getState() == Thread.State.RUNNABLE) {
						workerThread = null;
					}
				}
				workerThread = new Thread() {

					@Override
					public void run() {
						if (consumer != null) {
							Task task = pollResult();
							if (task == null) { // 没有设置数据源，则自主发出事件
								task = new Task();
							}
							task.fromHandler = false;
							task.setOwner(TaskQueue.this);
							consumer.onTaskDone(task);
						}
					}

				};
				workerThread.setPriority(threadPriority);
				workerThread.start();
			}
		}
	}

	public void setProducer(TaskListener producer, Task data) {
		this.producerListener = producer;
		addTask(data);
	}

	public void ensureHandler() {
		if (handler == null) {
			initHandler();
		}
	}


	public void addNextTask(Task task) {
		addTask(task);
	}

	/**
	 * Hands the queued tasks on as results (oldest first, so the newest is taken first) and
	 * delivers to the consumer through the Handler, as cancel does.
	 */
	public void proceed() {
		if (taskStack != null) {
			for (Task t : taskStack) {
				pushResult(t, false);
			}
			taskStack.clear();
		}
		cancel();
	}

	public void resume() {
		proceed();
	}

	public void runNext() {
		proceed();
	}
}
