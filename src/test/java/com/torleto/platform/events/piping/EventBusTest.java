package com.torleto.platform.events.piping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    @Test
    public void eventReachesRegisteredListenerOnMainThreadAndStopsAfterRemoval() throws Exception {
        final List<Object> seen = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        EventRegistry page = new EventRegistry();
        page.register(169, new EventListener() {
            @Override
            public void onEvent(Integer code, Object data, Object extra) {
                seen.add(data);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        EventBus.getInstance().addListener(page);
        final Intent intent = new Intent("x");
        Thread worker = new Thread(() -> EventPipe.getInstance().post(169, intent));
        worker.start();
        worker.join();
        assertTrue(seen.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
        assertSame(intent, seen.get(0));
        assertTrue(onMain.get(0));

        EventBus.getInstance().post(170, intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());

        EventBus.getInstance().removeListener(page);
        assertFalse(EventBus.getInstance().post(169, intent));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
    }

    @Test
    public void postingListenerRunsOnPostersThread() throws Exception {
        final List<Thread> threads = new ArrayList<>();
        PipeSubscriber sub = new PipeSubscriber();
        sub.subscribe(168, ThreadMode.POSTING, new PipeListener() {
            @Override
            public void onEvent(Integer code, Object data, Object extra) {
                threads.add(Thread.currentThread());
            }
        });
        EventBus.getInstance().register(sub);
        Thread worker = new Thread(() -> PipeBus.getInstance().send(168, null));
        worker.start();
        worker.join();
        EventBus.getInstance().unregister(sub);
        assertEquals(1, threads.size());
        assertSame(worker, threads.get(0));
    }
}
