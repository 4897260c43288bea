/*
 * Builds the Intent objects that pages pass to one another. Each static method puts a fixed set of
 * extras under fixed string keys and returns a new Intent. Many builders delegate to others: the
 * id-only and user builders go through intentForIdAndUsername, the message-item builders through
 * intentForFullList, and the topic builder through intentForDocumentRemark. Changing a shared
 * builder therefore changes the extras of every builder that calls it. Users, rooms, topics and
 * articles are stored as JSON strings made by JsonUtils.toJson, so receivers must parse them back.
 * The class has no fields, so no state is kept between calls.
 */
package com.torleto.client.uiBase;

import android.content.Intent;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.list.SortOption;
import com.torleto.client.model.user.UserBase;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.location.Location;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.client.entity.text.ArticleInfo;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.chat.model.MessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Intent工厂类，用于创建各种页面跳转所需的Intent
 */
public class IntentFactory {

    // ==================== 基础Intent创建 ====================

    /**
     * 创建默认Intent（手机号为空字符串）
     */
    public static Intent intentDefault() {
        // The result is whatever intentForPhone(null) builds, so both this and defaultIntent
        // depend on how StringUtils.isEmpty judges a null number.
        return intentForPhone(null);
    }

    // ==================== ID相关Intent ====================

    /**
     * 根据ID创建Intent
     */
    public static Intent intentForId(long id) {
        // The id is written under "uid", not "id", because intentForIdAndUsername puts it there,
        // along with an empty "name". intentForUid and intentForUser(long) build the same Intent.
        return intentForIdAndUsername(id, null);
    }

    /**
     * 根据对象内容创建Intent
     */
    public static Intent intentForObj(String obj) {
        Intent intent = new Intent();
        intent.putExtra("obj", obj);
        return intent;
    }

    /**
     * ID和名称Intent
     */
    public static Intent intentIdName(long id, String name) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        // Unlike intentForIdAndUsername, the id goes under "id". A null name still becomes "", so
        // receivers never read a null name.
        intent.putExtra("name", name == null ? "" : name);
        return intent;
    }

    /**
     * Writes a long under "content", while the two intentForContent overloads write a String or an
     * int under the same key. A receiver must use the getter that matches the builder that started
     * it, because Bundle's typed getters return the default value when the type does not match.
     */
    public static Intent intentForContentId(long id) {
        Intent intent = new Intent();
        intent.putExtra("content", id);
        return intent;
    }

    public static Intent intentForIdString(long id) {
        // Starts from intentForNofince(13) and stores the id as a String, so receivers must read
        // it with getStringExtra("id"), not getLongExtra. For example, id 42 is stored as "42".
        Intent intent = intentForNofince(13);
        intent.putExtra("id", String.valueOf(id));
        return intent;
    }

    public static Intent intentForUserNofince(long uid) {
        // Produces the same extras as intentForReadData: nofince 12 plus the user id as a long
        // under "uid".
        Intent intent = intentForNofince(12);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * 用户详情、序列化信息和索引Intent
     *
     * @param userDetail 用户详情
     * @param index      附加的整数参数
     */
    public static Intent intentWithInfoIndex(UserDetail userDetail, int index) {
        Intent intent = new Intent();
        // userDetail must be non-null. Its userId is copied out under "id" and the whole object is
        // also serialized into "info", so both extras describe the same user.
        intent.putExtra("id", userDetail.userId);
        intent.putExtra("info", JsonUtils.toJson(userDetail));
        intent.putExtra("index", index);
        return intent;
    }

    /**
     * ID和索引Intent
     *
     * @param id    ID
     * @param index 索引
     */
    public static Intent intentWithIdIndex(long id, int index) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("index", index);
        return intent;
    }

    /** 索引Intent: only the index, as the IM status events post it. */
    public static Intent intentWithIdIndex(int index) {
        Intent intent = new Intent();
        intent.putExtra("index", index);
        return intent;
    }

    /**
     * 用户信息和索引Intent: the user's id as intentWithIdIndex writes it, and the user as JSON in
     * "info".
     */
    public static Intent intentWithIdIndex(UserInfo2 user, int index) {
        // user must be non-null, because its userId is read before anything else is written.
        Intent intent = intentWithIdIndex(user.userId, index);
        intent.putExtra("info", JsonUtils.toJson(user));
        return intent;
    }

    public static Intent intentForItem(UserInfo2 user, int index) {
        return intentWithIdIndex(user, index);
    }

    // ==================== 带模式参数Intent ====================

    /**
     * 带模式标记的Intent
     */
    public static Intent intentForModel(int model) {
        Intent intent = new Intent();
        intent.putExtra("model", model);
        return intent;
    }

    /**
     * 带模式和标签数量上限的Intent
     */
    public static Intent intentModelTags(int model, int maxTagCount) {
        Intent intent = new Intent();
        intent.putExtra("model", model);
        intent.putExtra("maxTagCount", maxTagCount);
        return intent;
    }

    /**
     * 设置特定模式为2的Intent
     */
    public static Intent intentForSpecialMode() {
        Intent intent = new Intent();
        // Uses the key "m_model", which is separate from the "model" key written by
        // intentForModel, so a receiver cannot treat the two builders as interchangeable.
        intent.putExtra("m_model", 2);
        return intent;
    }

    // ==================== 带通知类型的Intent ====================

    /**
     * 带通知和类型的Intent
     */
    public static Intent intentNoficeType() {
        Intent intent = new Intent();
        // Equivalent to intentForNofince(17) with an int type of 1 added.
        intent.putExtra("nofince", 17);
        intent.putExtra("type", 1);
        return intent;
    }

    public static Intent intentForNofince(int nofinceCode) {
        Intent intent = new Intent();
        intent.putExtra("nofince", nofinceCode);
        return intent;
    }

    public static Intent intentForType(int typeCode) {
        Intent intent = new Intent();
        intent.putExtra("type", typeCode);
        return intent;
    }

    public static Intent intentForTypeLimited(int typeCode) {
        Intent intent = new Intent();
        intent.putExtra("type", typeCode);
        // Same as intentForType, plus nofince 178.
        intent.putExtra("nofince", 178);
        return intent;
    }

    public static Intent intentForTypeString(String typeString) {
        Intent intent = new Intent();
        // Stores the type as a String under "type", where the other type builders store an int, so
        // receivers must read it with getStringExtra.
        intent.putExtra("type", typeString);
        return intent;
    }

    public static Intent intentForKind(int kindCode) {
        Intent intent = new Intent();
        // intentForType, intentForKind and intentForTypeCode all write the same single int extra
        // under "type".
        intent.putExtra("type", kindCode);
        return intent;
    }

    public static Intent intentForTypeCode(int typeCode) {
        Intent intent = new Intent();
        intent.putExtra("type", typeCode);
        return intent;
    }

    /**
     * 类型和ID的Intent，ID大于0时才写入
     *
     * @param type 类型
     * @param id   ID
     */
    public static Intent intentTypeId(int type, long id) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        // Ids of 0 or below are left out, so the reader gets its own default. TopicTabsFragment
        // reads the id under "".
        if (id > 0L) {
            intent.putExtra("", id);
        }
        return intent;
    }

    /**
     * 类型大于0时写入类型，需要时写入跳转标记
     */
    public static Intent intentTypeTarget(int type, boolean go) {
        Intent intent = new Intent();
        // Types of 0 or below are left out, and "target" is present only when go is true, so
        // intentTypeTarget(0, false) returns an Intent with no extras.
        if (type > 0) {
            intent.putExtra("type", type);
        }
        if (go) {
            intent.putExtra("target", "go");
        }
        return intent;
    }

    // ==================== 带ID和对象Intent ====================

    /**
     * ID、用户资料和位置的Intent
     *
     * @param id       ID
     * @param profile  用户资料，可为空
     * @param position 位置
     */
    public static Intent intentIdInfoPosition(long id, UserProfile profile, int position) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        // "info" is left out when profile is null, so receivers must handle a missing "info".
        // "position" is always written and is -1 when the call comes from intentIdInfoDefault.
        if (profile != null) {
            intent.putExtra("info", JsonUtils.toJson(profile));
        }
        intent.putExtra("position", position);
        return intent;
    }

    /**
     * ID和用户资料（位置为-1）
     */
    public static Intent intentIdInfoDefault(long id, UserProfile profile) {
        return intentIdInfoPosition(id, profile, -1);
    }

    /**
     * 图片浏览Intent
     *
     * @param urls 图片URL列表
     * @param id   相关ID
     * @param type 类型
     * @param uid  用户ID
     */
    public static Intent intentUrlsFull(ArrayList<String> urls, int index, long id, int type, long uid) {
        Intent intent = new Intent();
        // Writes the same keys as intentUrlsIndexUid, plus "id" and "type".
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("uid", uid);
        return intent;
    }

    public static Intent intentIdDetail(long id, RoomDetail roomDetail) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        if (roomDetail != null) {
            // Clears extraData on the caller's own RoomDetail before serializing it. The JSON in
            // "info" therefore has no extraData, and the caller's object keeps it cleared
            // afterwards. A null roomDetail leaves only "id".
            roomDetail.extraData = null;
            intent.putExtra("info", JsonUtils.toJson(roomDetail));
        }
        return intent;
    }

    /**
     * ID和文章信息Intent
     */
    public static Intent intentIdInfo(long id, ArticleInfo articleInfo) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        if (articleInfo != null) {
            // "info" is left out when articleInfo is null.
            intent.putExtra("info", JsonUtils.toJson(articleInfo));
        }
        return intent;
    }

    // ==================== 带用户ID的Intent ====================

    /**
     * 渲染用户页面的Intent
     *
     * @param userId 用户ID
     */
    /** A chat notification's page: the chat with the message's sender (sendTime holds its id). */
    public static Intent intentFromGroup(ChatExtra chat) {
        // chat must be non-null. A null title becomes "" in "name".
        return intentForIdAndUsername(chat.sendTime, chat.title);
    }

    /** A topic's pages read the topic from "info" (its JSON) and "id". */
    public static Intent intentFromGroup(TopicInfo topic) {
        Intent intent = new Intent();
        // topic must be non-null. Unlike intentForTopic, which accepts null and stores the JSON
        // under "topicInfo", this writes "id" and "info".
        intent.putExtra("id", topic.id);
        intent.putExtra("info", JsonUtils.toJson(topic));
        return intent;
    }

    public static Intent intentForUid(long uid) {
        return intentForIdAndUsername(uid, null);
    }

    public static Intent intentForUserId(long userId) {
        Intent intent = new Intent();
        // Writes only "uid", with no "name" extra, unlike intentForUid.
        intent.putExtra("uid", userId);
        return intent;
    }

    /** The browser page's user level page (BrowserPage type 12) for this user. */
    public static Intent intentForReadData(long userId) {
        Intent intent = intentForUserId(userId);
        intent.putExtra("nofince", 12);
        return intent;
    }

    /**
     * ID和用户名Intent
     */
    public static Intent intentForIdAndUsername(long id, String username) {
        Intent intent = new Intent();
        intent.putExtra("uid", id);
        // Central builder for the user builders above: the id always goes under "uid", and a null
        // username becomes "", so "name" is never null. For example, (7, null) gives uid 7 and
        // name "".
        intent.putExtra("name", username == null ? "" : username);
        return intent;
    }

    /**
     * 用户ID和显示名称的Intent
     */
    public static Intent intentForUser(UserInfo2 user) {
        // user must be non-null. displayName(false) supplies the stored name.
        return intentForIdAndUsername(user.userId, user.displayName(false));
    }

    public static Intent intentForUser(long userId) {
        return intentForIdAndUsername(userId, null);
    }

    public static Intent intentForUsername(String username) {
        Intent intent = new Intent();
        // Writes "username", a key no other builder here uses; intentForIdAndUsername writes names
        // under "name".
        intent.putExtra("username", username);
        return intent;
    }

    /**
     * 用户信息类型和内容的Intent，内容为空时写入空字符串
     */
    public static Intent intentUserInfo(int type, String content) {
        Intent intent = new Intent();
        intent.putExtra("userinfo_type", type);
        // A null or empty content is stored as "", so "userinfo_content" is always present and
        // never null. For example, (3, null) gives userinfo_type 3 and userinfo_content "".
        if (content != null && content.length() > 0) {
            intent.putExtra("userinfo_content", content);
        } else {
            intent.putExtra("userinfo_content", "");
        }
        return intent;
    }

    // ==================== 带内容Intent ====================

    /**
     * 渲染内容（text）的Intent
     */
    public static Intent intentForContent(String content) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        return intent;
    }

    /**
     * ID和内容Intent
     */
    public static Intent intentIdContent(long id, String content) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("content", content);
        return intent;
    }

    /**
     * 内容和密码Intent
     */
    public static Intent intentForContentEncrypt(String content, String pwd) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("pwd", pwd);
        return intent;
    }

    /**
     * 带源、索引和对象的Intent
     */
    public static Intent intentForSourceIndObj(int source, int index, String obj) {
        Intent intent = new Intent();
        // intentSourceIndex and intentSourceIndexObj write these same three keys, so receivers
        // cannot tell the three builders apart.
        intent.putExtra("source", source);
        intent.putExtra("index", index);
        intent.putExtra("obj", obj);
        return intent;
    }

    public static Intent intentSourceKey(int source, long key) {
        Intent intent = new Intent();
        intent.putExtra("source", source);
        intent.putExtra("key", key);
        return intent;
    }

    // ==================== URL相关Intent ====================

    /**
     * 图片浏览Intent（仅索引和uid）
     *
     * @param urls  图片URL列表
     * @param index 索引
     * @param uid   用户ID
     */
    public static Intent intentUrlsIndexUid(ArrayList<String> urls, int index, long uid) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("index", index);
        intent.putExtra("uid", uid);
        return intent;
    }


    // ==================== 电话相关Intent ====================

    /**
     * 带电话号码的Intent
     */
    public static Intent intentForPhone(String phoneNumber) {
        Intent intent = new Intent();
        // Any number that StringUtils.isEmpty rejects is replaced by "", so "phone" is present in
        // every Intent this builds.
        if (!StringUtils.isEmpty(phoneNumber)) {
            intent.putExtra("phone", phoneNumber);
        } else {
            intent.putExtra("phone", "");
        }
        return intent;
    }

    // ==================== Tag相关Intent ====================

    /**
     * 带标签ID和标签名的Intent
     */
    public static Intent intentTagName(long tagId, String tagName) {
        Intent intent = new Intent();
        // The tag id goes under "tid" and its name under "tagName", not the "id"/"name" pair used
        // elsewhere.
        intent.putExtra("tid", tagId);
        intent.putExtra("tagName", tagName);
        return intent;
    }

    /**
     * 带整数内容的Intent
     */
    public static Intent intentForContent(int content) {
        Intent intent = new Intent();
        intent.putExtra("content", content);
        return intent;
    }

    // ==================== 带标题和分类Intent ====================

    /**
     * 带标题和分类的Intent
     */
    public static Intent intentTitleCate(String title, String category) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("cate", category);
        return intent;
    }

    // ==================== 话题相关Intent ====================

    /**
     * 带话题信息的Intent
     */
    public static Intent intentForTopic(TopicInfo topicInfo) {
        Intent intent = new Intent();
        // A null topicInfo gives an Intent with no extras.
        if (topicInfo != null) {
            intent.putExtra("topicInfo", JsonUtils.toJson(topicInfo));
        }
        return intent;
    }

    /**
     * 话题的ID、标题、备注、图标和序列化信息的Intent
     */
    public static Intent intentForTopicInfo(TopicInfo topicInfo) {
        // topicInfo must be non-null. Its fields fill the id, title, remark and icon extras, and
        // the whole object is added as JSON under "info".
        Intent intent = intentForDocumentRemark(topicInfo.id, topicInfo.title, topicInfo.remark, topicInfo.iconUrl);
        intent.putExtra("info", JsonUtils.toJson(topicInfo));
        return intent;
    }

    // ==================== 组ID和标题Intent ====================

    /**
     * 带ID、标题和文章信息的Intent（类型1）
     */
    public static Intent intentUserList(long id, String title, ArticleInfo articleInfo) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        // The type is fixed at 1 here and at 2 in intentIdTitleInfo. Otherwise the two write the
        // same keys, with "info" holding an ArticleInfo or a RoomDetail respectively.
        intent.putExtra("type", 1);
        intent.putExtra("title", title);
        if (articleInfo != null) {
            intent.putExtra("info", JsonUtils.toJson(articleInfo));
        }
        return intent;
    }

    /**
     * 带ID、标题和详情的Intent（类型2）
     */
    public static Intent intentIdTitleInfo(long id, String title, RoomDetail roomDetail) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", 2);
        intent.putExtra("title", title);
        // roomDetail is serialized as passed, with its extraData left as it is.
        if (roomDetail != null) {
            intent.putExtra("info", JsonUtils.toJson(roomDetail));
        }
        return intent;
    }

    /**
     * 带ID、标题、备注和图标的Intent
     */
    public static Intent intentForDocumentRemark(long id, String title, String remark, String icon) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("remark", remark);
        intent.putExtra("icoUrl", icon);
        return intent;
    }

    // ==================== 其他特殊Intent ====================

    /**
     * 空Intent（不带用户信息）
     */
    public static Intent intentEmpty() {
        // With a null user, intentForUserEntity adds nothing, so this returns an Intent with no
        // extras.
        return intentForUserEntity(null);
    }

    public static Intent intentForUrl(String title, String url) {
        Intent intent = new Intent();
        intent.putExtra("nofince", 0);
        intent.putExtra("urlTitle", title);
        intent.putExtra("url", url);
        return intent;
    }

    public static Intent intentForUserEntity(UserInfo2 userInfo) {
        Intent intent = new Intent();
        if (userInfo != null) {
            intent.putExtra("userInfo", JsonUtils.toJson(userInfo));
        }
        return intent;
    }

    /**
     * 列表为空时返回null
     */
    public static Intent intentList(List<SortOption> list) {
        Intent intent;
        // Returns null rather than an empty Intent when list is null, so callers must check the
        // result. An empty list still yields an Intent whose "list" holds the JSON of an empty
        // list.
        if (list != null) {
            intent = new Intent();
            intent.putExtra("list", JsonUtils.toJson(list));
        } else {
            intent = null;
        }
        return intent;
    }

    public static Intent intentForItemFlag(MessageItem item, int key, boolean flag) {
        // Wraps the single item in a list and passes item.status as the group id, item.updateTime
        // as the folder id and 0 as the click position. For example, an item with status 3 and
        // updateTime 100 gives type 3, uid 100, index 0 and a one-element "list".
        List<MessageItem> items = new ArrayList<>(1);
        items.add(item);
        return intentForFullList(item.status, item.updateTime, 0, items, key, flag);
    }

    public static Intent intentForItemDefault(MessageItem item) {
        // Uses key -1 and flag true; intentForItemDefalt keeps key -1 but lets the caller choose
        // the flag.
        return intentForItemFlag(item, -1, true);
    }

    public static Intent intentForItemDefalt(MessageItem item, boolean flag) {
        return intentForItemFlag(item, -1, flag);
    }

    /**
     * ID、类型和用户类型的Intent
     */
    public static Intent intentForFileLibraryDetail(long id, int type, int userType) {
        Intent intent = new Intent();
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        intent.putExtra("userType", userType);
        return intent;
    }

    public static Intent intentForFullList(int groupId, long folderId, int clickPos, List<MessageItem> res, int level, boolean locked) {
        Intent intent = new Intent();
        // Values are stored under keys that differ from their parameter names: folderId under
        // "uid", groupId under "type", level under "list_index" and locked under "isLRSlide". res
        // is serialized whole into "list".
        intent.putExtra("uid", folderId);
        intent.putExtra("index", clickPos);
        intent.putExtra("type", groupId);
        intent.putExtra("list", JsonUtils.toJson(res));
        intent.putExtra("list_index", level);
        intent.putExtra("isLRSlide", locked);
        return intent;
    }

    /**
     * 显示地图的Intent
     */
    public static Intent intentForLocation(double lat, double lon, String title, String desc) {
        Intent intent = new Intent();
        intent.putExtra("la", lat);
        intent.putExtra("lo", lon);
        // A null title or description is replaced by "", so "title" and "address" always hold
        // strings.
        intent.putExtra("title", title == null ? "" : title);
        intent.putExtra("address", desc == null ? "" : desc);
        return intent;
    }

    /**
     * 带uid、gid和名称的Intent，gid大于0时使用另一个名称
     */
    public static Intent intentForMapFromList(ChatExtra chatExtra) {
        Intent intent = new Intent();
        intent.putExtra("uid", chatExtra.sendTime);
        intent.putExtra("gid", chatExtra.createdAt);
        // chatExtra must be non-null. A positive createdAt picks content as the name; otherwise
        // title is used. For example, createdAt 0 gives gid 0 and name equal to title.
        if (chatExtra.createdAt > 0L) {
            intent.putExtra("name", chatExtra.content);
        } else {
            intent.putExtra("name", chatExtra.title);
        }
        return intent;
    }

    public static Intent intentSourceIndex(int sourceId, int position, String title) {
        Intent intent = new Intent();
        intent.putExtra("source", sourceId);
        intent.putExtra("index", position);
        intent.putExtra("obj", title);
        return intent;
    }

    /**
     * 带屏幕和发送标记的Intent
     */
    public static Intent intentScreenSend(PoiWrapper poiWrapper, boolean isScreen, boolean isSend) {
        Intent intent = new Intent();
        intent.putExtra("screen", isScreen);
        intent.putExtra("send", isSend);
        // "model" and "poiItem" are added only when poiWrapper is non-null; the two flags are
        // written either way.
        if (poiWrapper != null) {
            intent.putExtra("model", poiWrapper.mode);
            intent.putExtra("poiItem", poiWrapper.getItem());
        }
        return intent;
    }

    public static Intent intentForLocation(Location location) {
        // location must be non-null. Its tag becomes the title and its address the description,
        // and each is replaced by "" when null.
        return intentForLocation(location.latitude, location.longitude, location.tag, location.address);
    }

    public static Intent intentForMessageDetail(String title, String content, String pwd, String remark) {
        Intent intent = new Intent();
        // Arguments are stored under m_ keys that do not match their parameter names: title in
        // "m_type", content in "m_source", pwd in "m_key" and remark in "m_content".
        intent.putExtra("m_type", title);
        intent.putExtra("m_source", content);
        intent.putExtra("m_key", pwd);
        intent.putExtra("m_content", remark);
        return intent;
    }

    public static Intent intentForAutoItem(MessageItem item, int index) {
        // Same as intentForItemFlag(item, index, true). The index lands in "list_index", not in
        // "index", which stays 0.
        List<MessageItem> list = new ArrayList<>(1);
        list.add(item);
        return intentForFullList(item.status, item.updateTime, 0, list, index, true);
    }

    public static Intent intentSourceIndexObj(int source, int index, String obj) {
        return intentForSourceIndObj(source, index, obj);
    }

    /** An album item's user lists (VerifyTabPage): the item, its media type and the tab shown (0 praises, 1 tips, 2 gifts). */
    public static Intent createUserListIntent(long id, int type, int listType) {
        Intent intent = new Intent();
        // The id goes under the same key that intentTypeId uses for its id, and listType goes
        // under "userType", as in intentForFileLibraryDetail.
        intent.putExtra("", id);
        intent.putExtra("type", type);
        intent.putExtra("userType", listType);
        return intent;
    }

    public static Intent defaultIntent() {
        // Alias of intentDefault.
        return intentDefault();
    }
}
