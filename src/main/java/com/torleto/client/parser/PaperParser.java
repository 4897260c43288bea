/*
 * Turns "paper" post JSON into UserProfile objects, reusing profile fields for post data, such as
 * post id in userId and collection count in age. onPaperListResult reports its outcome through a
 * Task: key holds the UserProfileList or an error message, tag holds a success Boolean, and value
 * holds the response code. Parsing goes from parsePaperFromList or parsePaper to parsePaperFields,
 * which fills votes, the author, images and media. It also has side effects: it updates
 * SecondaryCacheHub, TipsPreferences and CallDataHolder while it parses.
 */
package com.torleto.client.parser;

import app.callback.Task;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.list.SortOption;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.user.UserProfileList;
import com.torleto.client.net.ApiResponse;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class PaperParser {

    /**
     * Has four outcomes: no response gives a network error with no code; a successful response
     * with a result object gives the list and returns true; a successful response that throws or
     * has no result gives a network error; a failed or unanswered response passes on the server's
     * message or raw result. Only the second case returns true.
     */
    public static boolean onPaperListResult(Task task, ApiResponse apiResponse, boolean refresh) {
        if (apiResponse == null) {
            task.setKey(ResUtils.getString(R.string.http_network_error));
            task.setTag(Boolean.FALSE);
        } else if (apiResponse.responded) {
            if (apiResponse.isSuccess()) {
                try {
                    JSONObject jsonObject = apiResponse.getResult();
                    if (jsonObject != null) {
                        UserProfileList profileList = new UserProfileList();
                        profileList.profiles = new ArrayList<>();
                        //获取计数器
                        profileList.user = EntityParser.parseCounter(JsonUtils.getObject(jsonObject, "reckon"), !refresh);
                        //解析列表
                        JSONArray rooms = JsonUtils.getArray(jsonObject, "list");
                        if (rooms != null) {
                            UserProfile profile;
                            for (int i = 0; i < rooms.size(); i++) {
                                profile = new UserProfile();
                                if (parsePaperFromList(JsonUtils.getItem(rooms, i), profile)) {
                                    profileList.profiles.add(profile);
                                    // For each kept post, the cache stores the collection count,
                                    // held in age, under the post id, and marks the entry as
                                    // remote.
                                    SecondaryCacheHub.getPrimaryItemCache().setRemoteValue(profile.userId, profile.age, false);
                                    SecondaryCacheHub.getPrimaryItemCache().setRemoteFlag(profile.userId, true);
                                }
                            }
                        }
                        task.setKey(profileList);
                        task.setTag(Boolean.TRUE);
                        return true;
                    }
                } catch (Exception ex) {
                    AppLogs.logException(ex);
                }
                // Reached when the result object is null or parsing threw. Either case is reported
                // as a network error along with the server's code.
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setValue(apiResponse.getCode());
                task.setTag(Boolean.FALSE);
            } else {
                // A server-side failure first goes to EntityParser.postRefreshEvent. Only then is
                // the Task marked failed with the server's code and message.
                EntityParser.postRefreshEvent(apiResponse);
                task.setTag(Boolean.FALSE);
                task.setValue(apiResponse.getCode());
                task.setKey(apiResponse.getMsg());
            }
        } else {
            task.setTag(Boolean.FALSE);
            task.setValue(apiResponse.getCode());
            task.setKey(apiResponse.result);
        }
        return false;
    }

    public static boolean parsePaperFromList(JSONObject object, UserProfile profile) {
        // Each list item wraps the post in a "paperList" object. If that key is missing,
        // parsePaperFields gets null and the item is skipped. The object itself must not be null.
        JSONObject jsonObject = object.getJSONObject("paperList");
        if (parsePaperFields(jsonObject, profile)) {
            //位置
            profile.address = JsonUtils.getString(jsonObject, "address", "");
            return true;
        }
        return false;
    }

    public static UserProfile parsePaper(JSONObject json) {
        if (json != null) {
            UserProfile userProfile = new UserProfile();
            if (parsePaperChecked(json, userProfile)) {
                return userProfile;
            }
        }
        return null;
    }

    /**
     * Returns false only when either argument is null. Every field is read with a default, so
     * sparse JSON still yields a profile.
     */
    public static boolean parsePaperFields(JSONObject json, UserProfile userProfile) {
        if (json != null && userProfile != null) {
            //ID
            userProfile.userId = JsonUtils.getLong(json, "id", (long) 0);
            //所属用户
            userProfile.createdAt = JsonUtils.getLong(json, "uid", (long) 0);
            //类型
            userProfile.updatedAt = JsonUtils.getLong(json, "bType", (long) 0);
            //内容
            userProfile.nickname = JsonUtils.getString(json, "content", "");
            //摘要
            userProfile.avatarUrl = JsonUtils.getString(json, "resume", "");
            //评论计数
            userProfile.level = JsonUtils.getInt(json, "commentNum", 0);
            //点赞计数
            userProfile.charm = JsonUtils.getInt(json, "praiseNum", 0);
            //收藏计数
            userProfile.age = JsonUtils.getInt(json, "collectionNum", 0);
            //是否投票
            userProfile.wealth = JsonUtils.getInt(json, "isVote", 0);
            //是否精品
            userProfile.fans = JsonUtils.getInt(json, "isFine", 0);
            //是否置顶
            userProfile.follows = JsonUtils.getInt(json, "isTop", 0);
            //是否热门
            userProfile.status = JsonUtils.getInt(json, "isHot", 0);
            //是否推荐
            userProfile.rank = JsonUtils.getInt(json, "isRecomm", 0);
            //更新时间
            userProfile.lastOnline = JsonUtils.getLong(json, "updateAt", (long) 0);
            //创建时间
            userProfile.lastLogin = JsonUtils.getLong(json, "createAt", (long) 0);
            //所在位置
            userProfile.signature = JsonUtils.optString(json, "location");
            //纬度
            userProfile.latitude = JsonUtils.getDouble(json, "la", 200.0d);
            //经度
            userProfile.longitude = JsonUtils.getDouble(json, "lo", 200.0d);
            //用户置顶
            userProfile.vipLevel = JsonUtils.getInt(json, "isUserTop", 0);
            //是否是匿名用户
            userProfile.vipDays = JsonUtils.getInt(json, "isAnonym", 0);
            //帖子状态
            userProfile.guardLevel = JsonUtils.getInt(json, "status", 1);
            //记录置顶ID
            if (userProfile.vipLevel == 1) {
                TipsPreferences.setDynamicSetTopId(userProfile.userId);
            }
            //投票选项
            JSONArray voteList = JsonUtils.getArray(json, "voteList");
            parseVoteOptions(voteList, userProfile);
            // The author is parsed into a new UserInfo2 kept in wallet and handed to
            // CallDataHolder. This happens on every parse, even when "userInfo" is absent.
            userProfile.wallet = new UserInfo2();
            UserInfoParser.fillUserBase(userProfile.wallet,
                    JsonUtils.getObject(json, "userInfo"));
            CallDataHolder.getInstance().updateUserInfo(userProfile.wallet);
            //缩略图列表
            JSONArray imageList = JsonUtils.getArray(json, "imageList");
            // badges and medals are assigned only when their arrays have items. Otherwise the
            // fields keep whatever the UserProfile already held. An item that throws a
            // JSONException is logged and skipped, and the rest of the list is still parsed.
            if (imageList != null && imageList.size() > 0) {
                userProfile.badges = new ArrayList<>();
                MediaBase option;
                for (int i = 0; i < imageList.size(); i++) {
                    option = new MediaBase();
                    try {
                        if (parseImageItem(JsonUtils.getItem(imageList, i), option)) {
                            userProfile.badges.add(option);
                        }
                    } catch (JSONException e) {
                        AppLogs.logException(e);
                    }
                }
            }
            //媒体列表
            JSONArray mediaInfo = JsonUtils.getArray(json, "mediaInfo");
            if (mediaInfo != null && mediaInfo.size() > 0) {
                userProfile.medals = new ArrayList<>();
                MediaBase option;
                for (int i = 0; i < mediaInfo.size(); i++) {
                    option = new MediaBase();
                    try {
                        if (parseMediaItem(JsonUtils.getItem(mediaInfo, i), option)) {
                            userProfile.medals.add(option);
                        }
                    } catch (JSONException e) {
                        AppLogs.logException(e);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Does the same as parsePaperFromList, but on the post object itself rather than on a
     * "paperList" wrapper.
     */
    public static boolean parsePaperWithAddress(JSONObject jsonObject, UserProfile userProfile) {
        if (jsonObject != null && parsePaperFields(jsonObject, userProfile)) {
            //位置
            userProfile.address = JsonUtils.getString(jsonObject, "address", "");
            return true;
        }
        return false;
    }

    public static void parseVoteOptions(JSONArray voteList, UserProfile userProfile) {
        // Every option gets the sum of all counts as its total. For example, counts 3, 5 and 2
        // give each option a total of 10, so 3/10 is the first option's share. An empty or missing
        // list leaves tags unassigned.
        if (voteList != null && voteList.size() > 0) {
            userProfile.tags = new ArrayList<>();
            SortOption sortOption;
            int sum = 0;
            for (int i = 0; i < voteList.size(); i++) {
                sortOption = new SortOption();
                try {
                    if (parseVoteOption(JsonUtils.getItem(voteList, i), sortOption)) {
                        userProfile.tags.add(sortOption);
                        sum += sortOption.count;
                    }
                } catch (JSONException e) {
                    AppLogs.logException(e);
                }
            }
            for (SortOption option : userProfile.tags) {
                option.total = sum;
            }
        }
    }

    /**
     * Only delegates to parsePaperFields and returns its result.
     */
    public static boolean parsePaperChecked(JSONObject json, UserProfile userProfile) {
        if (parsePaperFields(json, userProfile)) {
            return true;
        }
        return false;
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
     * "wh" holds "width*height". "640*480" gives 640 and 480, "640" gives height 0, and an empty
     * or non-numeric part gives 0. split always returns at least one element, so items[0] is
     * present.
     */
    public static boolean parseImageItem(JSONObject jsonObject, MediaBase joinInfo) {
        if (joinInfo != null && jsonObject != null) {
            joinInfo.url = JsonUtils.getString(jsonObject, "url", "");
            String wHigh = JsonUtils.optString(jsonObject, "wh");
            String[] items = wHigh.split("\\*");
            joinInfo.width = (int) StringUtils.toDouble(items[0], 0.0d);
            joinInfo.height = items.length > 1 ? (int) StringUtils.toDouble(items[1], 0.0d) : 0;
            return true;
        }
        return false;
    }

    public static boolean parseMediaItem(JSONObject json, MediaBase joinInfo) {
        if (joinInfo != null && json != null) {
            joinInfo.url = JsonUtils.getString(json, "url", "");
            joinInfo.mediaType = JsonUtils.getString(json, "t", "");
            // Type "1" is handled like an image, with size read from "wh". Any other type,
            // including an empty one, reads a duration from "d" instead.
            if (joinInfo.mediaType.equals("1")) {
                String wh = JsonUtils.optString(json, "wh");
                String[] items = wh.split("\\*");
                joinInfo.width = (int) StringUtils.toDouble(items[0], 0.0d);
                joinInfo.height = items.length > 1 ? (int) StringUtils.toDouble(items[1], 0.0d) : 0;
            } else {
                joinInfo.duration = JsonUtils.getLong(json, "d", (long) 0);
            }
            return true;
        }
        return false;
    }
}
