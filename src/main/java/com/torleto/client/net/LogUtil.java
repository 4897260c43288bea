/*
 * Formats an exception as an indexed text report (index, optional tag, message, stack trace) and
 * passes it to ApiRequests.sendDebugReport. Depending on the call, this runs on a new thread or on
 * the caller's thread.
 */
package com.torleto.client.net;

import android.util.Log;

public class LogUtil {
    /**
     * With onThread true, formatting and sending run on a new thread, so the caller does not wait
     * for the report to be sent.
     */
    public static void log(final int index, final Exception e, boolean onThread) {
        if (onThread) {
            new Thread() {
                public void run() {
                    LogUtil.writeLog(formatException(index, e));
                }
            }.start();
        } else {
            LogUtil.writeLog(formatException(index, e));
        }
    }
    /**
     * Always sends on a background thread.
     */
    public static void logError(int lineNumber, Exception e) {

        log(lineNumber, e, true);

    }
    /**
     * Accepts any Throwable, not just Exception, and always runs on a new thread.
     */
    public static void logErrorAsync(final int lineIndex, final Throwable t) {
        new Thread() {
            public void run() {
                LogUtil.writeLog(formatThrowable(lineIndex, t));
            }
        }.start();
    }
    /**
     * A null message becomes empty, and the tag line is added only for a non-null tag (the callers
     * here pass null). The header ends with the stack label so the trace can be appended directly.
     */
    private static StringBuilder buildHeader(int lineIndex, String message, String tag) {
        StringBuilder sb = new StringBuilder();
        sb.append("索引:").append(lineIndex).append("\n");
        if (tag != null) {
            sb.append("\n标记:").append(tag).append("\n");
        }
        sb.append("信息:").append(message != null ? message : "").append("\n");
        sb.append("椎栈:");
        return sb;
    }
    private static String formatThrowable(int lineIndex, Throwable t) {
        StringBuilder sb = buildHeader(lineIndex, t.getMessage(), null);
        sb.append(Log.getStackTraceString(t));
        return sb.toString();
    }
    private static String formatException(int lineIndex, Exception e) {
        StringBuilder sb = buildHeader(lineIndex, e.getMessage(), null);
        sb.append(Log.getStackTraceString(e));
        return sb.toString();
    }

    public static void writeLog(String text) {
        try {
            // Any exception from sending is discarded, so writing a report never throws back into
            // the code being logged.
            ApiRequests.sendDebugReport(text);
        } catch (Exception e) {
        }
    }
}
