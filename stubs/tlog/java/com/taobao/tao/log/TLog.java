// Stand-in for the TLog logging library (com.taobao.tao.log), which no public repository serves:
// only the calls app.log.AppLogger makes, writing each line to logcat (android.util.Log).
package com.taobao.tao.log;

import android.util.Log;

public final class TLog {
    private TLog() {
    }

    public static void logd(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logw(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void logw(String tag, String msg, Throwable th) {
        Log.w(tag, String.valueOf(msg), th);
    }

    public static void loge(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void loge(String tag, String msg, Throwable th) {
        Log.e(tag, String.valueOf(msg), th);
    }
}
