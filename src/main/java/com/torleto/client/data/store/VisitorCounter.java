package com.torleto.client.data.store;

/** Counts of profile visitors: new, unread and total. */
public class VisitorCounter {
    private static int newCount;
    private static int unreadCount;
    private static int totalCount;

    public static synchronized void setNewCount(int value) {
        newCount = value;
    }

    public static synchronized int getUnreadCount() {
        return unreadCount;
    }

    public static synchronized void setUnreadCount(int value) {
        unreadCount = value;
    }

    public static synchronized int getTotalCount() {
        return totalCount;
    }

    public static synchronized void setTotalCount(int value) {
        totalCount = value;
    }
}
