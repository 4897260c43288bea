/*
 * Forwards tagged log messages at debug, info, warn and error levels to TLog, and reads the
 * configured log level from its controller. A static initializer checks once whether the TLog
 * class can be loaded; when it cannot, every logging method does nothing and getLogLevel answers
 * "L".
 */
package app.log;

import com.taobao.tao.log.ITLogController;
import com.taobao.tao.log.LogLevel;
import com.taobao.tao.log.TLog;
import com.taobao.tao.log.TLogInitializer;

public class AppLogger {
    /**
     * Set once by the static block below and read by every method; false turns all calls into
     * no-ops.
     */
    private static boolean tlogAvailable = false;

    // TLog is optional at runtime; detect whether it is on the classpath
    static {
        try {
            Class.forName("com.taobao.tao.log.TLog");
            tlogAvailable = true;
        } catch (ClassNotFoundException e) {
            tlogAvailable = false;
        }
    }

    public static void debug(String tag, String msg) {
        if (tlogAvailable) {
            TLog.logd(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (tlogAvailable) {
            TLog.loge(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (tlogAvailable) {
            TLog.logi(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (tlogAvailable) {
            TLog.logw(tag, msg);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable th) {
        if (tlogAvailable) {
            TLog.loge(tag, msg, th);
        }
    }

    public static void warnWithThrowable(String tag, String msg, Throwable th) {
        if (tlogAvailable) {
            TLog.logw(tag, msg, th);
        }
    }

    /**
     * Returns the controller's level name for the given key, falling back to LogLevel.L's name
     * when the controller or its answer is null, and to the literal "L" when TLog is absent.
     */
    public static String getLogLevel(String str) {
        if (tlogAvailable) {
            ITLogController tLogControler = TLogInitializer.getTLogControler();
            if (tLogControler != null) {
                LogLevel logLevel = tLogControler.getLogLevel(str);
                return logLevel != null ? logLevel.toString() : LogLevel.L.toString();
            }
            return LogLevel.L.toString();
        }
        return "L";
    }

    public static String getDefaultLogLevel() {
        // Uses a null key; the fallbacks are the same as in getLogLevel.
        return getLogLevel(null);
    }
}
