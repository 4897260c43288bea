package com.torleto.platform.events.piping;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners one page holds, each for one event code and with the thread it asks for. The page
 * hands the registry to EventBus (registerPipeListener) and removes it again when it goes away.
 */
public class EventRegistry {

    static final class Entry {
        final int code;
        final ThreadMode mode;
        final EventListener listener;

        Entry(int code, ThreadMode mode, EventListener listener) {
            this.code = code;
            this.mode = mode;
            this.listener = listener;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public EventRegistry register(int code, ThreadMode mode, EventListener listener) {
        if (listener != null) {
            synchronized (entries) {
                entries.add(new Entry(code, mode == null ? ThreadMode.MAIN : mode, listener));
            }
        }
        return this;
    }

    public EventRegistry register(int code, EventListener listener) {
        return register(code, ThreadMode.MAIN, listener);
    }

    public EventRegistry addListener(int code, EventListener listener) {
        return register(code, ThreadMode.MAIN, listener);
    }

    public EventRegistry add(int code, EventListener listener) {
        return register(code, ThreadMode.MAIN, listener);
    }

    /** The entries registered for the code, in the order they were added. */
    List<Entry> entriesFor(int code) {
        List<Entry> found = new ArrayList<>();
        synchronized (entries) {
            for (Entry e : entries) {
                if (e.code == code) {
                    found.add(e);
                }
            }
        }
        return found;
    }
}
