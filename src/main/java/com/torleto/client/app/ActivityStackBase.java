/*
 * Abstract base for the screen stack. It holds the shared singleton in instance, which subclasses
 * set and getInstance casts back. It also gives default push and peek over its own static map
 * keyed by hash code. Subclasses supply searching, finishing, IM reconnection and the
 * previous-entry lookup.
 */
package com.torleto.client.app;

import app.json.OrderedMap;

import java.util.List;

public abstract class ActivityStackBase {
    protected static Object instance;
    protected static OrderedMap<Integer, Object> stack;
    protected ActivityStackBase() {
    }

    public abstract <T> List<Object> findByClass(Class<T> cls);

    /**
     * Returns null until a subclass has set instance.
     */
    public static ActivityStackBase getInstance() {
        return (ActivityStackBase) instance;
    }

    public Boolean contains(Object obj) {
        if (obj != null && stack.removeKey(obj.hashCode()) != null)
            return true;
        return false;
    }

    public void push(Object obj) {
        if (stack == null) {
            stack = new OrderedMap<>();
        }
        if (obj == null) {
            return;
        }
        stack.put(obj.hashCode(), obj);
    }

    public Object peek() {
        if (stack == null) return null;
        return stack.lastValue();
    }

    public abstract void popAndFinish();

    public abstract void finishAll(boolean finish);

    public abstract void reconnectIm();

    public abstract Object peekPrevious();
}
