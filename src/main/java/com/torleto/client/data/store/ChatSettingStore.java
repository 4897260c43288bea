package com.torleto.client.data.store;

import java.util.HashMap;
import java.util.Map;

/** The privilege status of each chat partner (by user id), for this run. */
public class ChatSettingStore {
    private static final Map<Long, Integer> privilegeStatus = new HashMap<>();

    public static synchronized void setPrivilegeStatus(long userId, int status) {
        privilegeStatus.put(userId, status);
    }
}
