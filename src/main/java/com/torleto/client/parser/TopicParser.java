/*
 * Turns topic JSON into RoomDetail posts and TopicInfo groups, and builds RoomList, RoomPage and
 * Section containers around them. parseTopicFields fills the core post fields, votes and author.
 * parseTopicDetail and parseTopicBasic add the address, cover URLs and the group's TopicInfo from
 * parseCoterie. onTopicListResult reports its outcome through a Task, the same way as the other
 * list parsers: key holds the RoomList or a message, tag holds a success Boolean, and value holds
 * the response code. Items that fail to parse are skipped, so a list can be shorter than its JSON
 * array.
 */
package com.torleto.client.parser;

import app.callback.Task;
import app.json.JsonUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.list.SortOption;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.entity.room.RoomList;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.entity.room.detail.Badge;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.entity.room.detail.Stats;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.net.ApiResponse;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class TopicParser {

    /**
     * Only a successful response with a non-null result returns true and stores a RoomList. An
     * exception during parsing is logged and reported as a network error with the server's code.
     */
    public static boolean onTopicListResult(Task task,
                                            ApiResponse apiResponse,
                                            boolean refresh) {
        if (apiResponse == null) {
            task.setKey(ResUtils.getString(R.string.http_network_error));
            task.setTag(Boolean.FALSE);
        } else if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                try {
                    JSONObject jsonObject = apiResponse.getResult();
                    if (jsonObject != null) {
                        RoomList roomList = new RoomList();
                        roomList.items = new ArrayList<>();
                        //获取计数器
                        roomList.user = EntityParser.parseCounter(JsonUtils.getObject(jsonObject, "reckon"), !refresh);
                        //解析列表
                        JSONArray rooms = JsonUtils.getArray(jsonObject, "list");
                        if (rooms != null) {
                            RoomDetail roomDetail;
                            for (int i = 0; i < rooms.size(); i++) {
                                roomDetail = new RoomDetail();
                                // Each list item is parsed with parseTopicDetail, so it carries
                                // the address, covers and group info as well as the base fields.
                                if (parseTopicDetail(JsonUtils.getItem(rooms, i), roomDetail)) {
                                    roomList.items.add(roomDetail);
                                }
                            }
                        }
                        task.setKey(roomList);
                        task.setTag(Boolean.TRUE);
                        return true;
                    }
                } catch (Exception ex) {
                    AppLogs.logException(ex);
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setValue(apiResponse.getCode());
                task.setTag(Boolean.FALSE);
            } else {
                task.setTag(Boolean.FALSE);
                task.setKey(apiResponse.getMsg());
                task.setValue(apiResponse.getCode());
                task.setKey(apiResponse.getMsg());
            }
        } else {
            task.setTag(Boolean.FALSE);
            // With no usable response, the raw result is passed back as the key, together with the
            // response code.
            task.setKey(apiResponse.result);
            task.setValue(apiResponse.getCode());
            task.setKey(apiResponse.result);
        }
        return false;
    }

    public static RoomDetail parseTopic(JSONObject jsonObject) {
        if (jsonObject != null) {
            RoomDetail roomDetail = new RoomDetail();
            if (parseTopicDetail(jsonObject, roomDetail)) {
                return roomDetail;
            }
        }
        return null;
    }

    /**
     * Returns false only when either argument is null. Missing keys take the defaults given, for
     * example status 1 and coordinates of 200, which lies outside any valid latitude or longitude.
     */
    public static boolean parseTopicFields(JSONObject jsonObject, RoomDetail roomDetail) {
        if (jsonObject != null && roomDetail != null) {
            //帖子ID
            roomDetail.id = JsonUtils.getLong(jsonObject, "id", (long) 0);
            //所属用户
            roomDetail.userId = JsonUtils.getLong(jsonObject, "uid", (long) 0);
            //帖子主题
            roomDetail.title = JsonUtils.getString(jsonObject, "title", "");
            //所属分类
            roomDetail.topicId = JsonUtils.getLong(jsonObject, "topicId", (long) 0);
            //摘要
            roomDetail.resume = JsonUtils.getString(jsonObject, "resume", "");
            //帖子视频
            roomDetail.videoUrl = JsonUtils.getString(jsonObject, "videoUrl", "");
            //音频
            roomDetail.soundUrl = JsonUtils.getString(jsonObject, "soundUrl", "");
            //评论计数
            roomDetail.commentNum = JsonUtils.getInt(jsonObject, "commentNum", 0);
            //点赞计数
            roomDetail.praiseNum = JsonUtils.getInt(jsonObject, "praiseNum", 0);
            //收藏计数
            roomDetail.collectionNum = JsonUtils.getInt(jsonObject, "collectionNum", 0);
            //阅读计数
            roomDetail.readNum = JsonUtils.getInt(jsonObject, "readNum", 0);
            //是否精品
            roomDetail.isFine = JsonUtils.getInt(jsonObject, "isFine", 0);
            //是否置顶
            roomDetail.isTop = JsonUtils.getInt(jsonObject, "isTop", 0);
            //是否热门
            roomDetail.isHot = JsonUtils.getInt(jsonObject, "isHot", 0);
            //是否推荐
            roomDetail.isRecomm = JsonUtils.getInt(jsonObject, "isRecomm", 0);
            //更新时间
            roomDetail.updateAt = JsonUtils.getLong(jsonObject, "updateAt", (long) 0);
            //创建时间
            roomDetail.createAt = JsonUtils.getLong(jsonObject, "createAt", (long) 0);
            //状态
            roomDetail.status = JsonUtils.getInt(jsonObject, "status", 1);
            roomDetail.latitude = JsonUtils.getDouble(jsonObject, "la", 200.0d);
            roomDetail.longitude = JsonUtils.getDouble(jsonObject, "lo", 200.0d);
            //投票列表
            JSONArray voteList = JsonUtils.getArray(jsonObject, "voteList");
            // Each vote option's total is the sum of all counts. For example, counts 4 and 6 give
            // each a total of 10. The options are stored in users, and that field is set only when
            // the vote list has items.
            if (voteList != null && voteList.size() > 0) {
                roomDetail.users = new ArrayList<>();
                SortOption sortOption;
                int sum = 0;
                for (int i = 0; i < voteList.size(); i++) {
                    sortOption = new SortOption();
                    try {
                        if (parseVoteOption(JsonUtils.getItem(voteList, i), sortOption)) {
                            roomDetail.users.add(sortOption);
                            sum += sortOption.count;
                        }
                    } catch (JSONException e) {
                        AppLogs.logException(e);
                    }
                }
                for (SortOption option : roomDetail.users) {
                    option.total = sum;
                }
            }
            roomDetail.userInfo = new UserInfo2();
            UserInfoParser.fillUserBase(roomDetail.userInfo,
                    JsonUtils.getObject(jsonObject, "userInfo"));
            // Keeps the post's userId and its author's userId the same. Example: uid 12 with no
            // author id gives 12 for both, while uid 12 with author id 34 gives 34 for both.
            if (roomDetail.userInfo.userId <= 0) {
                roomDetail.userInfo.userId = roomDetail.userId;
            } else {
                roomDetail.userId = roomDetail.userInfo.userId;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null only when the input is null. A missing "list" gives a page with an empty
     * entries list. Items are parsed with parseCoterieFields, which rejects only null items.
     */
    public static RoomPage parseCoterieList(JSONObject jsonObject, boolean refresh) {
        if (jsonObject != null) {
            RoomPage roomPage = new RoomPage();
            roomPage.entries = new ArrayList<>();
            //获取计数器
            roomPage.user = EntityParser.parseCounter(JsonUtils.getObject(jsonObject, "reckon"), !refresh);
            //解析列表
            JSONArray rooms = JsonUtils.getArray(jsonObject, "list");
            if (rooms != null) {
                TopicInfo topicInfo;
                for (int i = 0; i < rooms.size(); i++) {
                    topicInfo = new TopicInfo();
                    if (parseCoterieFields(JsonUtils.getItem(rooms, i), topicInfo)) {
                        roomPage.entries.add(topicInfo);
                    }
                }
            }
            return roomPage;
        }
        return null;
    }

    /**
     * Runs parseTopicFields first. It then replaces userInfo with a freshly filled UserInfo2 and
     * repeats the userId match against the userId already settled.
     */
    public static boolean parseTopicDetail(JSONObject jsonObject, RoomDetail roomDetail) {
        if (parseTopicFields(jsonObject, roomDetail)) {
            //地址
            roomDetail.address = JsonUtils.getString(jsonObject, "address", "");
            //图片列表
            JSONArray coverList = JsonUtils.getArray(jsonObject, "coverList");
            // covers is created only when "coverList" exists, and it must exist before
            // parseCoverList runs because that method appends to it.
            if (coverList != null) {
                roomDetail.covers = new ArrayList<>();
                parseCoverList(roomDetail, coverList);
            }
            roomDetail.userInfo = new UserInfo2();
            UserInfoParser.fillUserBase(roomDetail.userInfo,
                    JsonUtils.getObject(jsonObject, "userInfo"));
            if (roomDetail.userInfo.userId <= 0) {
                roomDetail.userInfo.userId = roomDetail.userId;
            } else {
                roomDetail.userId = roomDetail.userInfo.userId;
            }
            roomDetail.topicInfo = parseCoterie(JsonUtils.getObject(jsonObject, "topicInfo"));
            return true;
        }
        return false;
    }

    /**
     * Does the same as parseTopicDetail except that it does not rebuild userInfo. It also checks
     * jsonObject for null first.
     */
    public static boolean parseTopicBasic(JSONObject jsonObject, RoomDetail roomDetail) {
        if (jsonObject != null && parseTopicFields(jsonObject, roomDetail)) {
            //地址
            roomDetail.address = JsonUtils.getString(jsonObject, "address", "");
            //图片列表
            JSONArray coverList = JsonUtils.getArray(jsonObject, "coverList");
            if (coverList != null) {
                roomDetail.covers = new ArrayList<>();
                parseCoverList(roomDetail, coverList);
            }
            roomDetail.topicInfo = parseCoterie(JsonUtils.getObject(jsonObject, "topicInfo"));
            return true;
        }
        return false;
    }

    /**
     * Appends each entry as a string. An entry that throws a JSONException is logged and skipped.
     * Existing covers are not cleared, so calling it twice duplicates the URLs.
     */
    public static void parseCoverList(RoomDetail roomDetail, JSONArray coverList) {
        for (int i = 0; i < coverList.size(); i++) {
            try {
                String url = coverList.getString(i);
                roomDetail.covers.add(url);
            } catch (JSONException e) {
                AppLogs.logException(e);
            }
        }
    }

    /**
     * Copies the id into number and the title into label on the Badge.
     */
    public static boolean parseTopicSummary(JSONObject jsonObject, Badge task) {
        if (jsonObject != null && task != null) {
            //模块ID
            task.number = JsonUtils.getLong(jsonObject, "id", (long) 0);
            //主题
            task.label = JsonUtils.getString(jsonObject, "title", "");
            return true;
        }
        return false;
    }

    public static boolean parseCoterieDetail(JSONObject jsonObject, Section section) {
        // Builds on parseCoterieFields, adding isFollow into sectionType, pinned posts into rooms
        // and hot users into products.
        if (parseCoterieFields(jsonObject, section)) {
            //是否关注该话题
            section.sectionType = JsonUtils.getInt(jsonObject, "isFollow", 0);
            //获取置顶帖子
            JSONArray hotList = JsonUtils.getArray(jsonObject, "topList");
            if (hotList != null) {
                section.rooms = new ArrayList<>();
                RoomDetail roomDetail;
                for (int i = 0; i < hotList.size(); i++) {
                    roomDetail = new RoomDetail();
                    // Pinned posts get only the base fields from parseTopicFields, with no
                    // address, covers or group info.
                    if (parseTopicFields(JsonUtils.getItem(hotList, i), roomDetail)) {
                        section.rooms.add(roomDetail);
                    }
                }
            }
            //获取热门用户
            JSONArray topList = JsonUtils.getArray(jsonObject, "hotUserList");
            if (topList != null) {//热门用户
                section.products = new ArrayList<>();
                UserInfo2 userInfo;
                // Each index adds one UserInfo2, without checking the item, so products is always
                // as long as the array.
                for (int i = 0; i < topList.size(); i++) {
                    userInfo = new UserInfo2();
                    UserInfoParser.fillUserBase(userInfo, JsonUtils.getItem(topList, i));
                    section.products.add(userInfo);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean parseCoterieFields(JSONObject jsonObject, TopicInfo topicInfo) {
        // Null is the only input rejected. Every key after this point is read with a default.
        if (jsonObject == null || topicInfo == null) {
            return false;
        }
        //话题ID
        topicInfo.id = JsonUtils.getLong(jsonObject, "id", (long) 0);
        //圈子id
        topicInfo.coterieId = JsonUtils.getLong(jsonObject, "coterieId", (long) 0);
        //标题
        topicInfo.title = JsonUtils.getString(jsonObject, "title", "");
        //摘要
        topicInfo.resume = JsonUtils.getString(jsonObject, "resume", "");
        //图标
        topicInfo.icoUrl = JsonUtils.getString(jsonObject, "icoUrl", "");
        //圈子id
        topicInfo.coterieId = JsonUtils.getLong(jsonObject, "coterieId", (long) 0);
        //图标地址
        topicInfo.icoUrl = JsonUtils.getString(jsonObject, "icoUrl", "");
        //关注计数号
        topicInfo.followNum = JsonUtils.getInt(jsonObject, "followNum", 0);
        //收藏计数
        topicInfo.collectionNum = JsonUtils.getInt(jsonObject, "collectionNum", 0);
        //精品帖子的计数
        topicInfo.fineNum = JsonUtils.getInt(jsonObject, "fineNum", 0);
        //帖子数量
        topicInfo.paperNum = JsonUtils.getInt(jsonObject, "paperNum", 0);
        //是否置顶
        topicInfo.isTop = JsonUtils.getInt(jsonObject, "isTop", 0);
        //是否推荐
        topicInfo.isRecomm = JsonUtils.getInt(jsonObject, "isRecomm", 0);
        //封面
        topicInfo.coverUrl = JsonUtils.getString(jsonObject, "coverUrl", "");
        //更新时间
        topicInfo.updateAt = JsonUtils.getLong(jsonObject, "updateAt", (long) 0);
        //创建时间
        topicInfo.createAt = JsonUtils.getLong(jsonObject, "createAt", (long) 0);
        //状态
        topicInfo.status = JsonUtils.getInt(jsonObject, "status", 1);
        return true;
    }

    /**
     * Returns null for null input. Any non-null object gives a TopicInfo, because
     * parseCoterieFields rejects only null.
     */
    public static TopicInfo parseCoterie(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        TopicInfo topicInfo = new TopicInfo();
        if (parseCoterieFields(jsonObject, topicInfo)) {
            return topicInfo;
        }
        return null;
    }

    public static boolean parseVoteOption(JSONObject jsonObject, SortOption option) {
        if (option != null && jsonObject != null) {
            option.text = JsonUtils.getString(jsonObject, "text", "");
            option.count = JsonUtils.getInt(jsonObject, "count", 0);
            return true;
        }
        return false;
    }

    /**
     * Proceeds only if EntityParser.fillUpdateInfo accepts the object. It then maps uid to total
     * and the cycle paper, fine, gift and flower counts to count, limit, used and remaining.
     */
    public static boolean parseCycleStats(JSONObject object, Stats logs) {
        if (object != null && EntityParser.fillUpdateInfo(object, logs)) {
            logs.total = JsonUtils.getLong(object, "uid", (long) 0);
            logs.count = JsonUtils.getInt(object, "cyclePaperNum", 0);
            logs.limit = JsonUtils.getInt(object, "cycleFineNum", 0);
            logs.used = JsonUtils.getInt(object, "cycleGiftNum", 0);
            logs.remaining = JsonUtils.getInt(object, "cycleFlower", 0);
            return true;
        }
        return false;
    }
}
