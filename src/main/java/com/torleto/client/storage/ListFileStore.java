/*
 * Caches list responses as text files in the app's text media directory and rebuilds typed lists
 * from them. Each save writes the raw string under a fixed file name after deleting any old copy.
 * Each load reads the same name, parses a JSON array and keeps only the elements its parser
 * accepts. Loads return null when the file is missing or no array is parsed, and an empty list
 * when no element was accepted. saveTopicCategories writes the same file that loadCoterieList
 * reads.
 */
package com.torleto.client.storage;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.DynamicParser;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.entity.timing.TimeRange;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.MediaManager;

import java.util.ArrayList;

/**
 * 二级页面数据从文件读取
 */
public class ListFileStore {

    /**
     * 社区二级数据存储
     */
    public static boolean saveCommTopics(String str) {
        String dir = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text);
        String path = dir + "commTopicList.info";
        // An existing file is deleted before the write; when it is absent the directory is created
        // first, since on a first save it may not exist yet. The result is whatever writeText
        // reports.
        if (MediaFileUtil.exists(path))
            MediaFileUtil.delete(path);
        else
            MediaFileUtil.createDirs(dir);
        return MediaFileUtil.writeText(path, str);
    }

    /**
     * 社区取出二级数据存储
     */
    // "commTopicList.info"
    public static ArrayList<TopicInfo> loadCommTopics() {
        String path = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text)
            + "commTopicList.info";
        // A missing file returns null rather than an empty list, and unlike the other two loads
        // this one leaves the core-data stamp untouched.
        if (MediaFileUtil.exists(path)) {
            String text = MediaFileUtil.readText(path);
            JSONArray data = JsonUtils.parseArray(text);
            if (data != null) {
                ArrayList<TopicInfo> list = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    JSONObject o = JsonUtils.getJsonObject(data, i);
                    // Elements that parseCoterie maps to null are dropped, so the list can be
                    // shorter than the array.
                    TopicInfo t = TopicParser.parseCoterie(o);
                    if (t != null)
                        list.add(t);
                }
                return list;
            }
        }
        return null;
    }

    /**
     * 我的二级数据数据存储
     */
    public static boolean saveCoterieList(String str) {
        String dir = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text);
        String path = dir + "coterieList.info";
        if (MediaFileUtil.exists(path))
            MediaFileUtil.delete(path);
        else
            MediaFileUtil.createDirs(dir);
        return MediaFileUtil.writeText(path, str);
    }

    /**
     * 我的二级数据取出存储
     */
    // "coterieList.info"
    public static ArrayList<Badge> loadCoterieList() {
        String path = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text)
            + "coterieList.info";
        if (MediaFileUtil.exists(path)) {
            String text = MediaFileUtil.readText(path);
            JSONArray data = JsonUtils.parseArray(text);
            if (data != null) {
                ArrayList<Badge> list = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    JSONObject o = JsonUtils.getJsonObject(data, i);
                    Badge badge = new Badge();
                    if (TopicParser.parseTopicSummary(o, badge))
                        list.add(badge);
                }
                return list;
            }
        } else {
            // A missing cache file resets the core-data stamp to 0, so
            // AppPreferences.getCoreDataState then reports state 0.
            AppPreferences.setCoreDataTime(false);
        }
        return null;
    }

    /**
     * 热捧分类二级数据存储
     */
    public static boolean saveFinePushCategories(String str) {
        String dir = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text);
        String path = dir + "finePushCate.info";
        if (MediaFileUtil.exists(path))
            MediaFileUtil.delete(path);
        else
            MediaFileUtil.createDirs(dir);
        return MediaFileUtil.writeText(path, str);
    }

    /**
     * 热捧分类二级数据取出存储
     */
    // "finePushCate.info"
    public static ArrayList<TimeRange> loadFinePushCategories() {
        String path = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text)
            + "finePushCate.info";
        if (MediaFileUtil.exists(path)) {
            String text = MediaFileUtil.readText(path);
            JSONArray data = JsonUtils.parseArray(text);
            if (data != null) {
                ArrayList<TimeRange> list = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    JSONObject o = JsonUtils.getJsonObject(data, i);
                    TimeRange range = new TimeRange();
                    // Ranges that fillTimeRange rejects are skipped rather than added half-filled.
                    if (DynamicParser.fillTimeRange(o, range)) {
                        list.add(range);
                    }
                }
                return list;
            }
        } else {
            AppPreferences.setCoreDataTime(false);
        }
        return null;
    }

    /**
     * 发现分类二级数据存储
     */
    public static boolean saveFindCategories(String str) {
        // Goes through saveText, which follows the same delete-or-create-then-write steps as the
        // other saves, under the name findCate.info.
        return saveText("findCate.info", str);
    }

    /**
     * 话题分类二级数据存储
     */
    public static boolean saveTopicCategories(String str) {
        // The topic categories are the list that loadCoterieList reads (the topic tabs, the more
        // circles page and the category picker).
        return saveCoterieList(str);
    }

    /**
     * Shared form of the save steps: builds the path from the text directory plus the name,
     * deletes an existing file or else creates the directory, and returns writeText's result.
     */
    private static boolean saveText(String name, String str) {
        String dir = MediaManager.getDirectory(MediaManager.MediaModel.AppPathFile, MediaManager.FileType.Text);
        String path = dir + name;
        if (MediaFileUtil.exists(path))
            MediaFileUtil.delete(path);
        else
            MediaFileUtil.createDirs(dir);
        return MediaFileUtil.writeText(path, str);
    }
}
