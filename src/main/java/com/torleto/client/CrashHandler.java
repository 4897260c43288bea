/*
 * Process-wide handler for uncaught exceptions. install makes the shared instance the default
 * handler and resets exitOnCrash. On a crash, the handler either exits at once or logs the error,
 * waits, and then asks the application to end the process.
 */
package com.torleto.client;

import android.content.Context;
import android.os.SystemClock;

import com.torleto.client.app.AppManager;
import com.torleto.client.net.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static CrashHandler instance;
    public boolean exitOnCrash = false;

    public void install(Context ctx) {
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        exitOnCrash = false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex) {
        if (exitOnCrash) {
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            LogUtil.logErrorAsync(0, ex);
            // The three-second pause gives the asynchronous log write time to run before the
            // process ends.
            SystemClock.sleep(3000);
            AppManager.application.exitProcess(false);
        }
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }
}
