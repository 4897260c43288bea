package com.torleto.client.app;

import com.torleto.client.storage.AppPreferences;

/**
 * Switches of this client that screens ask for.
 */
public class ClientFlags {
    /** Whether chat sends the system notices (message 12 when the daily limit is reached). */
    public static boolean isNoticeEnabled() {
        return AppPreferences.getFlag("chatNotice", true);
    }
}
