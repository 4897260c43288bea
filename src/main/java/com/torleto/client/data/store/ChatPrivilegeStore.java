package com.torleto.client.data.store;

import java.util.HashMap;
import java.util.Map;

/** Which chat partners (by user id) have unlocked the private chat privilege, for this run. */
public class ChatPrivilegeStore {
    private static final Map<Long, Boolean> unlocked = new HashMap<>();

    public static synchronized void setUnlocked(long userId, boolean value) {
        unlocked.put(userId, value);
    }
}
