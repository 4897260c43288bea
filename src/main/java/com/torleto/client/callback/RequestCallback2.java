package com.torleto.client.callback;

/**
 * Completion callback whose outcomes carry no data.
 */
public interface RequestCallback2 {
    void onSuccess();
    void onFailure();
}
