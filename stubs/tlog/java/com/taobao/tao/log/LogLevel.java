// Stand-in for TLog's log levels (com.taobao.tao.log): V(erbose) to E(rror), and L for "use the default".
package com.taobao.tao.log;

public enum LogLevel {
    V, D, I, W, E, L
}
