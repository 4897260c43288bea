// Stand-in for the pull-to-refresh library's refresh layout interface under its short name
// (com.scwang.smartrefresh.layout.a.j), as the app calls it.
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface j extends RefreshLayout {
    /** Ends the running refresh (short name of finishRefresh). */
    void c();
}
