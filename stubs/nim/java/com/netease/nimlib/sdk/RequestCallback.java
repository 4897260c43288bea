// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk;

/** Result of an asynchronous request: exactly one of the three is called, on the main thread. */
public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
