/*
 * Counts and reads cached survey tasks in table dtable1_9 of the public database. Column data1 is
 * the lookup key for hasData, and data2 holds each task as JSON text that getSurveyTasks parses
 * into a SurveyEntry.
 */
package com.torleto.client.storage;

import android.database.Cursor;

import app.json.DatabaseHelper;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.task.videoSurveyTask.SurveyEntry;

import java.util.ArrayList;
import java.util.List;

public class SurveyTaskCache extends DatabaseHelper {

    public static boolean hasData(String key) {
        // Returns true when at least one row has data1 equal to key.
        return getPublicDb().count("dtable1_9", "data1=?", new String[]{key}) > 0;
    }

    public static boolean hasRecords() {
        return getPublicDb().count("dtable1_9", null, null) > 0;
    }

    /**
     * Returns null, not an empty list, in two cases: no row yields a valid entry, or the query or
     * parsing throws. Callers must null-check the result.
     */
    public static List<SurveyEntry> getSurveyTasks() {
        List<SurveyEntry> tasks = new ArrayList<>();
        try {
            Cursor result = getPublicDb().query("dtable1_9", new String[]{"data2"}, null, null, null);
            if (result != null) {
                if (result.getCount() > 0 && result.moveToFirst()) {
                    do {
                        String content = result.getString(result.getColumnIndex("data2"));
                        // An empty data2 value is skipped before parsing.
                        if (!StringUtils.isEmpty(content)) {
                            SurveyEntry task = JsonUtils.parseObject(content, SurveyEntry.class);
                            // Rows whose JSON does not parse, or that lack a key or file path, are
                            // dropped without notice.
                            if (task != null && !StringUtils.isEmpty(task.key) && !StringUtils.isEmpty(task.filePath)) {
                                tasks.add(task);
                            }
                        }
                    } while (result.moveToNext());
                }
                closeCursor(result);
            }
        } catch (Exception e) {
            // An exception discards any entries already collected.
            return null;
        }
        if (tasks.size() > 0) {
            return tasks;
        }
        return null;
    }
}
