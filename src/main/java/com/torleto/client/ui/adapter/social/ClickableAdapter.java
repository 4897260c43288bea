/*
 * Contract for list adapters that take a three-argument click callback and report their item
 * count.
 */
package com.torleto.client.ui.adapter.social;

import app.callback.TripleCallback;

/**
 * 带点击回调的adapter接口
 */

public interface ClickableAdapter {
    void setClickListener(TripleCallback callback);

    int getSize();
}
