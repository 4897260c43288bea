// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk;

/** A pending request; the callback set here receives its result. */
public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
