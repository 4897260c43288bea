// Stand-in for the map search SDK's base of its server requests: keeps the context and the
// request parameter that the subclasses read.
package com.amap.api.col.sl2;

import android.content.Context;

abstract class c1<T, V> {
    protected Context context;
    protected T param;

    public c1(Context context, T param) {
        this.context = context;
        this.param = param;
    }
}
