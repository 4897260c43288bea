package com.torleto.client.data.store;

import java.util.HashMap;
import java.util.Map;

/** The time of each account's last login ("yyyy-MM-dd HH:mm:ss"), by account name, for this run. */
public class LoginHistory {
    private static final Map<String, String> lastLogin = new HashMap<>();

    public static synchronized String getLastLoginTime(String name) {
        return name == null ? null : lastLogin.get(name);
    }
}
