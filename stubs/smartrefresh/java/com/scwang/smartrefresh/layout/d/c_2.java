// Stand-in for the pull-to-refresh library's refresh listener under its short name
// (com.scwang.smartrefresh.layout.d.c): b is called when the user pulls to refresh.
package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

public interface c_2 {
    void b(j refreshLayout);
}
