package com.torleto.client.task.videoSurveyTask;

import android.os.Handler;
import android.os.Message;

import app.core.AppContext;
import app.json.StoppableThread;

import com.torleto.client.storage.SurveyTaskCache;
import com.torleto.platform.tools.AppLogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 鉴黄媒体上传队列处理
 */
public class SurveyQueue {

    /**
     * Monitor for wait/notify between the worker thread, the poll handler, enqueue and stop.
     */
    Object lock = new Object();
    Boolean running = false;
    StoppableThread workerThread = null;
    Handler pollHandler = null;
    /**
     * Set to null by release; the methods below null-check it in places for that reason.
     */
    List<SurveyEntryGroup> queue = new ArrayList<>();
    static SurveyQueue instance;
    int idleTicks = 0;

    public static synchronized SurveyQueue getInstance() {
        if (instance == null) {
            instance = new SurveyQueue();
        }
        return instance;
    }

    /**
     * Wakes the live worker if there is one; otherwise it marks the old thread stopped and starts
     * a new one.
     */
    private void startWorker() {
        running = true;
        if (workerThread != null && workerThread.running) {
            synchronized (lock) {
                lock.notify();
            }
        } else {
            if (workerThread != null) {
                workerThread.running = false;
            }
            workerThread = new StoppableThread() {
                @Override
                public void run() {
                    super.run();
                    // processQueue loops and waits by itself, so this outer wait is reached only
                    // after processQueue returns.
                    while (workerThread.running) {
                        processQueue();
                        if (workerThread.running) {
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
            if (AppContext.isInitialized()) {
                workerThread.setName("鉴黄队列");
            }
            workerThread.start();
        }
        if (pollHandler == null) {
            // The poll runs on the main looper: first at 5 s, then every 20 s. Each tick wakes the
            // worker so due groups get uploaded.
            pollHandler = new Handler(AppContext.getApplication().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        if (queue == null || (queue != null && queue.size() < 1)) {
                            idleTicks++;
                        } else {
                            idleTicks = 0;
                        }
                        // More than 3 empty ticks in a row, for example at 5, 25, 45 and 65 s,
                        // triggers a refill from cache. If that yields nothing, the whole queue is
                        // released.
                        if (idleTicks > 3) {
                            if (!refreshQueueFromCache()) {//队列长期无内容时释放
                                release();
                                return;
                            }
                            idleTicks = 0;
                        }
                        pollHandler.sendEmptyMessageDelayed(1, 20000);
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                    super.handleMessage(msg);
                }
            };
            pollHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    /**
     * 释放
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.queue.clear();
            instance.queue = null;
            if (instance.pollHandler != null) {
                instance.pollHandler.removeMessages(1);
            }
            instance.stop();
        }
        instance = null;
    }

    /**
     * 停止队列处理
     */
    public void stop() {
        running = false;
        if (workerThread != null) {
            workerThread.requestStop();
        }
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * 处理队列中的用户数据
     */
    synchronized void processQueue() {
        try {
            while (running && workerThread.running) {
                if (!isQueueEmpty()) {
                    if (queue != null && queue.size() > 0) {
                        Iterator<SurveyEntryGroup> iterator = queue.iterator();
                        // Groups whose files were all taken by an earlier upload pass are dropped
                        // here.
                        while (iterator.hasNext()) {//去掉无文件的键值
                            if (iterator.next().files.size() < 1) {
                                iterator.remove();
                            }
                        }
                        if (queue != null && queue.size() > 0) {
                            SurveyUploader.uploadEntries(queue);//实际上传操作
                        }
                    }
                }
                synchronized (lock) {
                    lock.wait();//处理完后等待
                }
            }
        } catch (Exception e) {
            AppLogs.logException(e);
        }
    }

    /**
     * 从缓存中将数据拉入队列
     */
    public boolean refreshQueueFromCache() {
        List<SurveyEntry> cachedEntries = SurveyTaskCache.getSurveyTasks();
        if (cachedEntries != null && cachedEntries.size() > 0) {
            for (SurveyEntry entry : cachedEntries) {
                //文件不存在时从缓存中删除相应内容
                try {
                    File f = new File(entry.filePath);
                    if (!f.exists()) {
                        SurveyTaskCache.hasData(entry.filePath);
                        continue;
                    }
                } catch (Exception e) {
                }
                if (queue.size() > 0) {
                    boolean foundQueue = false;
                    for (SurveyEntryGroup q : queue) {
                        if (q.key.equals(entry.key)) {
                            foundQueue = true;
                            q.addFile(entry.filePath);
                            break;
                        }
                    }
                    if (!foundQueue) {
                        SurveyEntryGroup entry2 = new SurveyEntryGroup();
                        entry2.key = entry.key;
                        entry2.addFile(entry.filePath);
                        queue.add(entry2);
                    }
                } else {
                    // The cached delay is copied only when the queue was empty; groups created
                    // later keep the default 60 s.
                    SurveyEntryGroup entry2 = new SurveyEntryGroup();
                    entry2.key = entry.key;
                    entry2.delaySeconds = entry.delaySeconds;
                    entry2.addFile(entry.filePath);
                    queue.add(entry2);
                }
            }
            return queue != null && queue.size() > 0;
        }
        return false;
    }

    /**
     * 将新的数据加入到待上传
     */
    public void enqueue(SurveyEntry entry, boolean expedite) {
        new Thread() { //异步加入队列
            @Override
            public void run() {
                synchronized (queue) {
                    entry.filePath = SurveyUploader.prepareMedia(entry);
                    if (expedite) {//加急时插入到前面
                        // An expedited entry always gets its own group at the head with zero
                        // delay, even if a group with the same key exists.
                        SurveyEntryGroup entry2 = new SurveyEntryGroup();
                        entry2.key = entry.key;
                        entry2.delaySeconds = 0;
                        entry2.addFile(entry.filePath);
                        queue.add(0, entry2);
                    } else {
                        if (queue.size() > 0) {
                            boolean foundQueue = false;
                            for (SurveyEntryGroup q : queue) {
                                if (q.key.equals(entry.key)) {
                                    foundQueue = true;
                                    q.addFile(entry.filePath);
                                    break;
                                }
                            }
                            if (!foundQueue) {
                                SurveyEntryGroup entry2 = new SurveyEntryGroup();
                                entry2.key = entry.key;
                                entry2.addFile(entry.filePath);
                                queue.add(entry2);
                            }
                        } else {
                            SurveyEntryGroup entry2 = new SurveyEntryGroup();
                            entry2.key = entry.key;
                            entry2.delaySeconds = entry.delaySeconds;
                            entry2.addFile(entry.filePath);
                            queue.add(entry2);
                        }
                    }
                    // Holds the queue monitor and then lock while starting the worker.
                    synchronized (lock) {
                        startWorker();
                    }
                }
            }
        }.start();
    }

    /**
     * 队列是否null或size<1
     */
    public boolean isQueueEmpty() {
        return null == queue || queue.size() <= 0;
    }

    /**
     * 将键对应的上传任务从队列中删除
     */
    public static void removeItem(String cosKey) {
        if (instance != null) {
            synchronized (instance.queue) {
                if (instance.queue != null && instance.queue.size() > 0) {
                    for (SurveyEntryGroup q : instance.queue) {
                        if (q.key == cosKey) {
                            // Stops right after removing, because the for-each iterator cannot
                            // continue over a list that was just modified.
                            instance.queue.remove(q);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 将键对应的上传任务标记为加急并立即执行
     */
    public static void expediteItem(String cosKey) {
        if (instance != null) {
            synchronized (instance.queue) {
                if (instance.queue != null && instance.queue.size() > 0) {
                    for (int x = 0; x < instance.queue.size(); x++) {
                        if (instance.queue.get(x).key == cosKey) {
                            instance.queue.get(x).urgent = true;
                            //强制该项目立刻运行
                            instance.queue.get(x).lastRunTime = instance.queue.get(x).lastRunTime - (instance.queue.get(x).delaySeconds * 1000);
                            synchronized (instance.lock) {
                                instance.lock.notify();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }


}
