package com.torleto.client.storage;

import app.json.JsonUtils;
import app.json.KeyValueStore;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.reward.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The signed-in account's daily quota (count and the time it was reset), the quota list the
 * server sent last, and the reward tasks' limits pushed by IM (by task id), with how often the task
 * dialog was shown.
 */
public class QuotaPrefs extends KeyValueStore {

    static String name() {
        return "quota" + UserSession.userId;
    }

    static String taskName() {
        return "quotaTasks" + UserSession.userId;
    }

    public static boolean save(String quotaJson) {
        return setString(name(), "list", quotaJson);
    }

    public static long getLastTime() {
        return getLong(name(), "time", 0);
    }

    public static boolean setQuotaTime(long time) {
        return setLong(name(), "time", time);
    }

    public static int getQuotaCount() {
        return getInt(name(), "count", 0);
    }

    public static boolean setQuotaCount(int count) {
        return setInt(name(), "count", count);
    }

    public static int getTaskShowCount() {
        return getInt(name(), "taskShown", 0);
    }

    public static boolean setTaskShowCount(int count) {
        return setInt(name(), "taskShown", count);
    }

    public static boolean saveTask(com.torleto.client.reward.Task task) {
        if (task == null)
            return false;
        JSONObject json = new JSONObject();
        json.put("id", task.getTaskId());
        json.put("maxLimit", task.getMaxLimit());
        json.put("completeLimit", task.getCompleteLimit());
        json.put("current", task.getCurrent());
        return setString(taskName(), String.valueOf(task.getTaskId()), json.toJSONString());
    }

    public static List<Task> getTaskList() {
        List<Task> list = new ArrayList<>();
        if (prefs(taskName()) == null)
            return list;
        Map<String, ?> all = new TreeMap<>(prefs(taskName()).getAll());
        for (Object value : all.values()) {
            JSONObject json = value instanceof String ? JsonUtils.parseJsonObject((String) value) : null;
            if (json != null) {
                Task task = new Task();
                task.parseLimits(json);
                list.add(task);
            }
        }
        return list;
    }
}
