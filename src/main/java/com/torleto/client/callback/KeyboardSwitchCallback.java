/*
 * Reports whether a keyboard switch succeeded or failed, with no details.
 */
package com.torleto.client.callback;

public interface KeyboardSwitchCallback {
    void onSuccess();
    void onFailure();
}
