package com.torleto.client.callback;

/**
 * Told when a view's content size changes.
 */
public interface SizeChangeListener {
    void onSizeChanged(int w, int h, int oldw, int oldh);
}
