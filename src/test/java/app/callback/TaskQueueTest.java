package app.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskQueueTest {

    /** The pattern of the app's pages: the listener runs the work off the main thread, then gets the result on it. */
    @Test
    public void queuedTaskRunsInBackgroundAndReportsOnMainThread() throws Exception {
        final Task work = new Task(true, "loaded");
        final List<Thread> producerThreads = new ArrayList<>();
        final List<Task> delivered = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        final CountDownLatch produced = new CountDownLatch(1);
        TaskListener listener = new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                if (!task.fromHandler) {
                    producerThreads.add(Thread.currentThread());
                    task.getOwnerQueue().addTask(work);
                    task.getOwnerQueue().proceed();
                    produced.countDown();
                } else {
                    delivered.add(task);
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }
            }
        };
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(listener, listener);
        queue.start();
        assertTrue(produced.await(5, TimeUnit.SECONDS));
        assertFalse(producerThreads.get(0) == Looper.getMainLooper().getThread());
        assertTrue(delivered.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, delivered.size());
        assertSame(work, delivered.get(0));
        assertEquals("loaded", delivered.get(0).getKey());
        assertTrue(onMain.get(0));
    }
}
