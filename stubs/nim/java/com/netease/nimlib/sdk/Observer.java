// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk;

import java.io.Serializable;

/** Receives one kind of event from a service it is registered with. */
public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
