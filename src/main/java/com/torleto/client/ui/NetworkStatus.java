/*
 * Reads UserSession.getVersionMajor() and compares it with the values -2000 and -1000 to answer
 * connection checks and pick a retry delay in milliseconds.
 */
package com.torleto.client.ui;

import com.torleto.client.app.UserSession;

public class NetworkStatus {
    public static boolean isDisconnected() {
        int major = UserSession.getVersionMajor();
        return major == -2000;
    }

    public static boolean isDisconnectedOrLimited() {
        int major = UserSession.getVersionMajor();
        return major == -2000 || major == -1000;
    }

    public static int getNetworkState() {
        UserSession.getVersionMajor();
        return 0;
    }

    public static long getRetryDelay() {
        int major = UserSession.getVersionMajor();
        // Either of the two values gives a 3000 ms delay; any other value gives 0.
        if (major == -2000 || major == -1000) return 3000;
        return 0;
    }
}
