package com.torleto.platform.events.piping;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one event pipe. Pages register an EventRegistry; post/send hand an event code with its
 * data to every listener registered for that code, each on the thread it asked for. A removed
 * registry gets no further events.
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();
    private static Handler mainHandler;
    private static ExecutorService background;

    private final List<EventRegistry> registries = new ArrayList<>();

    protected EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void addListener(EventRegistry registry) {
        if (registry == null) {
            return;
        }
        synchronized (registries) {
            if (!registries.contains(registry)) {
                registries.add(registry);
            }
        }
    }

    public void removeListener(EventRegistry registry) {
        synchronized (registries) {
            registries.remove(registry);
        }
    }

    public void register(EventRegistry registry) {
        addListener(registry);
    }

    public void unregister(EventRegistry registry) {
        removeListener(registry);
    }

    public boolean post(int code, Object data) {
        return post(code, data, null);
    }

    /**
     * Hands the event to each listener for the code; returns whether any listener was found.
     */
    public boolean post(final int code, final Object data, final Object extra) {
        List<EventRegistry> current;
        synchronized (registries) {
            current = new ArrayList<>(registries);
        }
        boolean found = false;
        for (final EventRegistry registry : current) {
            for (final EventRegistry.Entry e : registry.entriesFor(code)) {
                found = true;
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        // A registry removed before a queued call runs gets nothing more.
                        synchronized (registries) {
                            if (!registries.contains(registry)) {
                                return;
                            }
                        }
                        e.listener.onEvent(code, data, extra);
                    }
                };
                dispatch(e.mode, call);
            }
        }
        return found;
    }

    public boolean send(int code, Object data) {
        return post(code, data, null);
    }

    public boolean send(int code, Object data, Object extra) {
        return post(code, data, extra);
    }

    private static void dispatch(ThreadMode mode, Runnable call) {
        switch (mode) {
            case POSTING:
                call.run();
                break;
            case BACKGROUND:
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    call.run();
                } else {
                    backgroundExecutor().execute(call);
                }
                break;
            default:
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    call.run();
                } else {
                    mainHandler().post(call);
                }
                break;
        }
    }

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static synchronized ExecutorService backgroundExecutor() {
        if (background == null) {
            background = Executors.newSingleThreadExecutor();
        }
        return background;
    }
}
