package com.torleto.client.callback;

/**
 * Told which button of a keyboard switch control was pressed (the control's own codes, 999 = send).
 */
public interface KeyboardListener {
    void onItemClick(int code);
}
