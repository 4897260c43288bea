package com.torleto.client.callback;

import android.widget.ScrollView;

/**
 * Told each time a scroll view scrolls, with its new and old scroll positions.
 */
public interface OnScrollChangedListener {
    void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt);
}
