// Stand-in for the vendor's analytics agent: keeps the page events it is given in memory, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    public enum PageMode {
        AUTO, MANUAL
    }

    private static final List<String> events = new ArrayList<>();
    private static PageMode pageMode = PageMode.AUTO;
    private static String currentPage;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onPageStart(String pageName) {
        currentPage = pageName;
        record("start:" + pageName);
    }

    public static void onPageEnd(String pageName) {
        if (pageName != null && pageName.equals(currentPage)) {
            currentPage = null;
        }
        record("end:" + pageName);
    }

    public static void onKillProcess(Context context) {
        currentPage = null;
        record("kill");
    }

    /** The events kept so far, oldest first. */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }
}
