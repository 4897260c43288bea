/*
 * Singleton queue that hands TalkItems to TalkSender.dispatchRequest one at a time on a background
 * thread. enqueue stores items in pendingQueue keyed by type and starts or wakes the worker. The
 * worker takes the head item and dispatches it; if the dispatch is accepted, it waits on lock
 * until wakeUp clears waiting or stop clears running. When the queue is empty, the worker posts an
 * idle message to a main-looper handler and waits; the handler stops the dispatcher if no activity
 * occurred for over 10 s. lock guards waiting and worker wake-ups, while pendingQueue is
 * synchronized on itself.
 */
package com.torleto.client.task.talk;

import android.os.Handler;
import android.os.Message;

import app.core.AppContext;
import app.json.OrderedMap;
import app.json.StoppableThread;

import com.torleto.platform.tools.AppLogs;

public class TalkDispatcher {
    private static TalkDispatcher instance;

    Object lock = new Object();

    /**
     * Set true by startWorker and false by stop. enqueue and wakeUp start a new worker whenever it
     * is false.
     */
    Boolean running = false;
    /**
     * True while a dispatched item is waiting for wakeUp. enqueue skips its notify during that
     * time.
     */
    Boolean waiting = false;

    /**
     * Each worker loops only while it is still this field, so replacing the field makes an older
     * thread exit after its current pass.
     */
    StoppableThread worker = null;

    Handler handler = null;

    /**
     * Refreshed on each worker pass. The handler's idle check stops the dispatcher when this value
     * is more than 10000 ms old.
     */
    long lastActiveTime = System.currentTimeMillis();

    /**
     * 队列数据缓存
     */
    OrderedMap<Integer, TalkItem> pendingQueue = new OrderedMap<>(5);

    public static synchronized TalkDispatcher getInstance() {
        if (instance == null) {
            instance = new TalkDispatcher();
        }
        return instance;
    }

    /**
     * Reuses a running worker by notifying it. Otherwise it flags any old worker as stopped and
     * starts a new thread that alternates processQueue with a wait on lock.
     */
    private void startWorker() {
        // 确保running为True
        running = true;
        if (worker != null && worker.running) {
            synchronized (lock) {
                lock.notify();
            }
        } else {
            if (worker != null)
                worker.running = false;

            worker = new StoppableThread() {
                @Override
                public void run() {
                    super.run();
                    while (this.running && worker == this) {
                        // 处理队列数据
                        processQueue();
                        if (this.running && worker == this) {
                            synchronized (lock) {
                                try {
                                    lock.wait();
                                } catch (Exception e) {
                                    AppLogs.logException(e);
                                }
                            }
                        }
                    }
                }
            };

            if (AppContext.isInitialized())
                worker.setName("netWorkTalk_P");

            worker.start();
        }

        // Created once on the main looper. Message 1 re-enqueues msg.obj as a non-sparse item, and
        // message 0 is the idle check posted by processQueue.
        if (handler == null) {
            handler = new Handler(AppContext.getApplication().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        TalkItem item = (TalkItem) msg.obj;
                        enqueue(item, false);
                    } else if (msg.what == 0) {
                        long current = System.currentTimeMillis();
                        if ((current - lastActiveTime) > (10 * 1000)) {
                            stop();
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Stops the current instance and drops it, so the next getInstance starts with an empty queue.
     */
    public static synchronized void release() {
        if (instance != null)
            instance.stop();
        instance = null;
    }

    /**
     * Items are keyed by type. For a type already queued, a sparse item replaces the old entry and
     * goes to the front; a non-sparse item is dropped unless its type is 10 or 1. Those two types
     * are stored under type plus a random 1..9999 code not yet used as a key, for example 10 + 42
     * gives key 52.
     */
    public void enqueue(TalkItem item, boolean sparseQueue) {
        synchronized (pendingQueue) {
            boolean contained = pendingQueue.containsKey(item.type);
            if (contained) {
                if (sparseQueue) {

                    // 稀疏队列不支持重复
                    if (contained) {
                        pendingQueue.removeKey(item.type);
                    }

                } else if ((item.type != 10) && item.type != 1)
                {
                    return;
                }
            }

            if (!sparseQueue) {
                if (contained) {
                    int randomCode;
                    do {
                        randomCode = (int) (Math.random() * (9999) + 1);
                    } while (pendingQueue.containsKey(item.type + randomCode));
                    pendingQueue.putIfChanged(item.type + randomCode, item);
                } else {
                    pendingQueue.putIfChanged(item.type, item);
                }
            } else {
                pendingQueue.insertAt(0, item.type, item);
            }
        }

        if (!running) {
            synchronized (lock) {
                startWorker();
                lock.notify();
            }
        } else {
            synchronized (lock) {
                // While waiting is true the worker would just loop back into its wait, so a notify
                // only matters when it may be idle at the empty-queue wait.
                if (!waiting) {
                    lock.notify();
                }
            }
        }
    }

    public void clearQueue() {
        synchronized (pendingQueue) {
            pendingQueue.clear();
        }
    }

    /**
     * Drops queued items of type 2.
     */
    public void removeStaleItems() {
        synchronized (pendingQueue) {
            for (int i = 0; i < pendingQueue.size(); i++) {
                TalkItem item = pendingQueue.valueAt(i);
                if (item.type == 2) {
                    pendingQueue.removeAt(i);
                }
            }
        }
    }

    /**
     * Clears running, asks the worker to stop and notifies lock, so a worker blocked in either
     * wait can see the flags and leave its loops.
     */
    public void stop() {
        running = false;
        if (worker != null)
            worker.requestStop();

        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
        }
    }

    void processQueue() {
        try {
            while (running && worker == Thread.currentThread() && worker.running) {
                lastActiveTime = System.currentTimeMillis();
                TalkItem item = takeNext();
                if (item != null) {
                    synchronized (lock) {
                        waiting = true;
                    }
                    // A true result means a UI task was scheduled, so the worker blocks until
                    // wakeUp or stop. A false result, for an unknown type, moves straight on to
                    // the next item.
                    if (TalkSender.dispatchRequest(item.type, item.payload, item.withTimeout, item.extraFlag)) {
                        synchronized (lock) {
                            while (waiting && running) {
                                lock.wait();
                            }
                            waiting = false;
                        }
                    } else {
                        synchronized (lock) {
                            waiting = false;
                        }
                    }
                } else {
                    // Posts the delayed idle check, then waits only if the queue is still empty.
                    // Both the check and the wait happen under lock, and enqueue notifies under
                    // lock, so an item added after the check is always followed by a notify this
                    // wait receives.
                    if (running && item == null) {
                        synchronized (lock) {
                            lastActiveTime = System.currentTimeMillis();
                            handler.sendEmptyMessageDelayed(0, 10000);

                            synchronized (lock) {
                                boolean empty;
                                synchronized (pendingQueue) {
                                    empty = pendingQueue.size() == 0;
                                }
                                if (empty) {
                                    lock.wait();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including an interrupted wait, ends this pass. The run loop then
            // waits on lock if the worker should keep running.
            AppLogs.logException(e);
        }
    }

    /**
     * Ends the wait for a dispatched item by clearing waiting and notifying, so processQueue moves
     * to the next item. If the dispatcher is not running, this restarts the worker instead.
     */
    public void wakeUp() {
        if (!running) {
            synchronized (lock) {
                startWorker();
                lock.notify();
            }
        } else {
            synchronized (lock) {
                // Able to be notified only if it is waiting
                if (waiting) {
                    waiting = false;   // 休眠中数据添加进来，就要唤醒
                    lock.notify();
                }
            }
        }
    }

    /**
     * Removes and returns the head of the queue. processQueue treats null as an empty queue.
     */
    TalkItem takeNext() {
        synchronized (pendingQueue) {
            // 出队操作
            TalkItem item = pendingQueue.removeAt(0);
            return item;
        }
    }
}
