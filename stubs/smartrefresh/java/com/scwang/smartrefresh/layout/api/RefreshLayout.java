// Stand-in for the pull-to-refresh library's RefreshLayout interface (com.scwang.smartrefresh):
// only the members the app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the running refresh. */
    void finishRefresh();
}
