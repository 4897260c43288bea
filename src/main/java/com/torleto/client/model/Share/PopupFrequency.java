/*
 * Tracks when a popup was last shown and how many days must pass before it may show again, and
 * saves both as JSON. Callers check isDue, call markShown when it is displayed and
 * increaseInterval to widen the gap; toString writes the object that loadFromJson reads back.
 */
package com.torleto.client.model.Share;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class PopupFrequency {
    private long lastShowTime;
    private int intervalDay;

    public boolean isDue() {
        // The day interval is turned into milliseconds: 3 days gives 259,200,000 ms, so isDue is
        // true only once more than that has passed since lastShowTime.
        return System.currentTimeMillis() - lastShowTime > intervalDay * 24 * 60 * 60 * 1000;
    }

    public void increaseInterval() {
        if (intervalDay == 0) {
            intervalDay = 1;
        } else if (intervalDay == 1) {
            intervalDay = 3;
        } else {
            // Math.random()*2 lies in [0,2), so the cast gives 0 or 1 and the interval becomes 3
            // or 4 days.
            intervalDay = (int) (Math.random() * 2) + 3;
        }
    }

    public void markShown() {
        lastShowTime = System.currentTimeMillis();
    }

    public boolean hasShown() {
        return lastShowTime != 0;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("lastShowTime", lastShowTime);
        jsonObject.put("intervalDay", intervalDay);

        return jsonObject.toString();
    }

    public void loadFromJson(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONObject obj = JsonUtils.parseJsonObject(jsonStr);
            if (obj != null) {
                lastShowTime = JsonUtils.getLong(obj, "lastShowTime", 0L);
                // Missing keys fall back to 0 and 1; an empty string or a null parse result leaves
                // both fields unchanged.
                intervalDay = JsonUtils.getInt(obj, "intervalDay", 1);
            }
        }
    }
}
