/*
 * Mutable record passed between a TaskQueue and its listeners, carrying a tag, key, value,
 * ApiResponse error info, an expired flag and an owner. TaskQueue sets the owner to itself and
 * sets fromHandler to show whether delivery came through its Handler or a worker thread.
 * getOwnerQueue reads that owner back.
 */
package app.callback;

import com.torleto.client.net.ApiResponse;

public class Task {
    private Object tag;
    private Object value;
    private ApiResponse errorInfo;
    private Object key;

    private Object owner;
    public boolean fromHandler;

    private boolean expired;

    public Task() {
        this(null, null);
    }

    public Object getKey() {
        return key;
    }

    public ApiResponse getErrorInfo() {
        return errorInfo;
    }

    public boolean isExpired() {
        return expired;
    }

    public Object getValue() {
        return value;
    }

    public TaskQueue getOwnerQueue() {
        TaskQueue queue = null;
        if (owner != null) {
            // Class names are compared rather than using instanceof, so an owner that is a
            // TaskQueue subclass yields null.
            if (TaskQueue.class.getName().equals(owner.getClass().getName())) {
                queue = (TaskQueue) owner;
            }
        }
        return queue;
    }

    public Object getTag() {
        return tag;
    }

    public Task(Object tag) {
        this(0, tag, null, null);
    }

    public void setKey(Object key) {
        this.key = key;
    }

    public void setValue(Object data) {
        this.value = data;
    }

    /**
     * The code argument is not stored, and every other constructor passes 0.
     */
    public Task(int code, Object tag, Object key, Object data) {
        this.tag = tag;
        this.value = data;
        this.key = key;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setOwner(Object consumer) {
        this.owner = consumer;
    }

    public Task(Object tag, Object key) {
        this(0, tag, key, null);
    }

    public void setErrorInfo(ApiResponse resp) {
        this.errorInfo = resp;
    }

    public Task(Object tag, Object key, Object data) {
        this(0, tag, key, data);
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
