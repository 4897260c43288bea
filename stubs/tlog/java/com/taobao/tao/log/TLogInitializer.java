// Stand-in for TLog's initializer (com.taobao.tao.log): no controller is installed, so every tag
// uses the default level.
package com.taobao.tao.log;

public final class TLogInitializer {
    private TLogInitializer() {
    }

    public static ITLogController getTLogControler() {
        return null;
    }
}
