/*
 * Wraps the app's topic, room, post, praise and follow requests: each static method sends one
 * request through ApiRequests and turns the ApiResponse into a Task. A Task's tag says whether the
 * call worked, its key holds the parsed data or a message, and its value holds an error code or a
 * secondary result such as an upload token. Successful reads also write into shared local stores:
 * LocalCacheHub counters and flags, PageCache, RecordCache and UserExtraDao. Two loaders read
 * those stores back when the network fails, and loadDetail reads UserExtraDao on a 304 reply.
 * Write methods change their parameter objects' position or id fields, so callers read the new
 * values from the parameters they passed in.
 */
package com.torleto.client.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.contact.Contact;
import com.torleto.client.entity.contact.ContactPage;
import com.torleto.client.entity.order.OrderItem;
import com.torleto.client.entity.order.OrderPage;
import com.torleto.client.entity.room.RoomPage;
import com.torleto.client.entity.room.RoomSummaryList;
import com.torleto.client.entity.room.detail.RoomDetail;
import com.torleto.client.entity.room.detail.Section;
import com.torleto.client.entity.room.detail.Stats;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.logic.cache.PageCache;
import com.torleto.client.storage.RecordCache;
import com.torleto.client.storage.UserExtraDao;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.TopicParser;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.model.param.ContactQueryParam;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.model.param.FavoriteParam;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.cache.api.ValueStore;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.CountParams;
import com.torleto.client.model.param.RecordParam;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.ListParams;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import app.json.JsonUtils;
import app.callback.Task;

import java.util.ArrayList;

/**
 * Most methods follow the same three-way outcome: no reply puts response.result in the key; a
 * reply that is not a success puts the server code in the value and its message in the key; a
 * successful reply that cannot be parsed, or that throws while parsing, puts a localized error
 * string in the key. Methods that start with new Task(false) often leave the tag unset on failure
 * paths and rely on that constructor value.
 */
public class DataService extends RequestHelper {
    /**
     * Loads one room's detail by id; on success the key is a RoomDetail and the tag is true.
     */
    public static Task loadDetail(long id) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestCoterieInfo(String.valueOf(id));
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        RoomDetail data = new RoomDetail();
                        if (TopicParser.parseTopicDetail(json, data)) {
                            // Seeds the item cache, keyed by the detail's id, with the fresh
                            // praise count as both remote and local value and the read count as
                            // the alternate value, so counters elsewhere start from the server's
                            // numbers.
                            LocalCacheHub.getItemCache().setRemoteValue(data.id, data.praiseNum, false);
                            LocalCacheHub.getItemCache().setIntValue(data.id, data.praiseNum, false);
                            LocalCacheHub.getItemCache().setAltValue(data.id, data.readNum, false);
                            // Stores the model together with its raw JSON; the 304 branch below
                            // reads it back with UserExtraDao.getModel(id).
                            UserExtraDao.saveModel(data, json);

                            task.setKey(data);
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                // Reached when the result is null, TopicParser rejects it, or any step throws; the
                // response is then flagged as failed as well.
                task.setKey(ResUtils.getString(R.string.error_explain));
                response.setFailed(true);
            } else {
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else if (response.code == 304) {
            // Not modified: serve the locally stored detail
            RoomDetail data = UserExtraDao.getModel(id);
            // With no stored copy the 304 still fails, and the tag keeps the false it was built
            // with.
            if (data != null) {
                task.setKey(data);
                task.setTag(true);
            } else {
                task.setKey(ResUtils.getString(R.string.error_explain));
            }
        } else {
            // Not responded and not 304: the response's own result text becomes the key.
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * TopicParser.onTopicListResult fills the task itself from the response and the query flag, so
     * this method only creates the task and returns it after that call.
     */
    public static Task loadSummary(CommonParams params, boolean query) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestTopicPapers(params);
        boolean success = TopicParser.onTopicListResult(task, response, query);
        if (success) {
        }
        return task;
    }

    /**
     * Loads the rooms the user joined as a RoomPage, saving the raw JSON to PageCache when the
     * parameters allow caching.
     */
    public static Task loadRecord(CommonParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestJoinTopicList(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        RoomPage data = TopicParser.parseCoterieList(json, false);
                        if (data != null) {
                            // The raw JSON, not the parsed page, is saved under the parameters'
                            // cache key; PageCache.load at the end returns it as a RoomPage.
                            if (params.isCacheable()) {
                                PageCache.save(params.getCacheKey(), json);
                            }

                            task.setKey(data);
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                // Any exception in the block above is logged and ends here, so a broken body reads
                // as a network error to the caller.
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        // Fall back to the cached page when the request did not succeed
        if (params.isCacheable()) {
            // The fallback runs on every failure path, including replies the server rejected.
            RoomPage cache = PageCache.load(params.getCacheKey());
            if (cache != null) {
                // The cached page replaces the error key and sets tag to true, but any code
                // already stored in the value stays, so a rejected reply with a cached page gives
                // tag true together with that code.
                task.setKey(cache);
                task.setTag(true);
            }
        }
        return task;
    }

    /**
     * Sends a vote; success carries only tag true and no data.
     */
    public static Task updateFlag(RecordParams params) {
        Task task = new Task();
        ApiResponse response = ApiRequests.setVote(params);
        if (response.responded) {
            if (response.isSuccess()) {
                task.setTag(true);
            } else {
                // Business failures are broadcast through EntityParser.postRefreshEvent before the
                // code and message go into the task.
                EntityParser.postRefreshEvent(response);
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Loads a room's index Section, and on any failure serves the copy RecordCache holds for this
     * id.
     */
    public static Task loadDetailWithFallback(long id) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestTopicIndex(id);
        if (response.responded) {
            if (response.isSuccess()) {
                Section data = new Section();
                try {
                    JSONObject json = response.getResult();
                    if (json != null && TopicParser.parseCoterieDetail(json, data)) {
                        task.setKey(data);
                        task.setTag(true);

                        // Saved only after a full parse succeeded, so RecordCache never receives a
                        // Section the parser rejected.
                        RecordCache.save(data, json);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        // Unlike loadRecord there is no cacheable check: a stored copy always replaces the
        // failure, while an error code placed in the value stays set.
        Section data = RecordCache.load(id);
        if (data != null) {
            task.setKey(data);
            task.setTag(true);
        }
        return task;
    }

    /**
     * Loads a topic list page; the cache flag is passed on, negated, to the counter parser.
     */
    public static Task loadList(CommonParams params, boolean cache) {
        Task task = new Task(false);
        // The entries list is created before the request, so a successful task always carries a
        // non-null list, empty when "list" is missing.
        RoomPage data = new RoomPage();
        data.entries = new ArrayList<>();
        ApiResponse response = ApiRequests.requestTopicList(params);
        // The only loader here that checks for a null response; it reports a network error with
        // tag false.
        if (response == null) {
            task.setKey(ResUtils.getString(R.string.http_network_error));
            task.setTag(false);
        } else if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        // The "reckon" object becomes the page's counter; parseCounter's second
                        // argument is true only when cache is false.
                        data.user = EntityParser.parseCounter(JsonUtils.getObject(json, "reckon"), !cache);
                        JSONArray array = JsonUtils.getArray(json, "list");
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                TopicInfo forum = new TopicInfo();
                                // Entries the parser rejects are skipped, so the list may be
                                // shorter than the array.
                                if (TopicParser.parseCoterieFields(JsonUtils.getItem(array, i), forum)) {
                                    data.entries.add(forum);

                                    // For the "user" category each kept room's follow count is
                                    // written to the simple cache and its flag set to true. A null
                                    // category throws here, inside the try, and the whole call
                                    // then ends as a network error.
                                    if (params.category.equals("user")) {
                                        LocalCacheHub.getSimpleCache().setIntValue(forum.id, forum.followNum, false);
                                        LocalCacheHub.getSimpleCache().setFlag(forum.id, true);
                                    }
                                }
                            }
                        }

                        task.setKey(data);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Loads a topic's active users as a RoomSummaryList with Stats entries.
     */
    public static Task loadPage(CommonParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestTopicHotUsers(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        RoomSummaryList data = new RoomSummaryList();
                        data.user = EntityParser.parseCounter(JsonUtils.getObject(json, "reckon"), true);
                        JSONArray array = JsonUtils.getArray(json, "list");
                        if (array != null) {
                            // Unlike loadList, entries stays unset when the body has no "list"
                            // array.
                            data.entries = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                Stats bookmark = new Stats();
                                if (TopicParser.parseCycleStats(JsonUtils.getItem(array, i), bookmark)) {
                                    data.entries.add(bookmark);
                                }
                            }
                        }

                        task.setKey(data);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                // Parse failures here report the generic error_explain string, not the network
                // error text.
                task.setKey(ResUtils.getString(R.string.error_explain));
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Creates a topic from CountParams; an age of 1 takes the auth-parameter path, any other age
     * expects a new id in the reply.
     */
    public static Task saveRecord(CountParams param) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.createTopic(param);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        if (param.age == 1) {
                            // EntityParser.fillAuthParams writes the reply into param; a false
                            // return falls through to the generic error.
                            if (EntityParser.fillAuthParams(json, param)) {
                                task.setKey(response.getMsg());
                                task.setTag(true);
                                return task;
                            }
                        } else {
                            // A missing id parses to the default 0; since only ids above 0 count,
                            // a reply without an id ends with error_explain and tag false.
                            long id = EntityParser.parseId(json, 0L);
                            if (id > 0) {
                                // The new id is written back into param so the caller can read it
                                // after the call.
                                param.setId(id);
                                task.setKey(response.getMsg());
                                task.setTag(true);
                                return task;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                // The tag is never set on failure paths here; it keeps the false given to the
                // constructor.
                EntityParser.postRefreshEvent(response);
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * A topic post's publish step; the answer (the post's id, and the upload server and token)
     * goes into the task's value.
     */
    public static Task loadStatus(ListParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.publishCoterie(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        ServerToken data = new ServerToken();
                        // If fillSession cannot fill the token the call fails with error_explain,
                        // even though the server reported success.
                        if (EntityParser.fillSession(json, data)) {
                            task.setValue(data);
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                EntityParser.postRefreshEvent(response);
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Sends a comment on a room post; success puts the server message in the key, and for state 1
     * a ServerToken in the value.
     */
    public static Task loadStatusInfo(BaseParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestCoterieComment(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        // Only state 1 expects an upload token body. Any other state succeeds as soon
                        // as a non-null result arrives, without parsing it.
                        if (params.getState() != 1) {
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }

                        ServerToken data = new ServerToken();
                        // Same token handling as loadStatus: a body that does not yield a session
                        // is treated as a failure.
                        if (EntityParser.fillSession(json, data)) {
                            task.setValue(data);
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                EntityParser.postRefreshEvent(response);
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Updates a praise and mirrors it into the comment's state (keyed by its publish time) or the
     * paper's (keyed by its id, and its stored copy). A position of -1 or below means no known count, so only the flag
     * changes.
     */
    public static Task updateFavorite(PostParam params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.setCoteriePraise(params);
        if (response.responded) {
            if (response.isSuccess()) {
                if (params.isComment()) {
                    // Comment praises are keyed by publish time rather than id, so the flag and
                    // count go to the entry cache under that time.
                    LocalCacheHub.getEntryCache().setBoolValue(params.getPublishTime(), params.isFlagged());
                    if (params.position > -1) {
                        if (params.isFlagged()) {
                            // The pre-increment also changes params.position, so the caller sees the
                            // new value; e.g. 5 becomes 6 when favoriting.
                            LocalCacheHub.getEntryCache().setIntValue(params.getPublishTime(), ++params.position, false);
                        } else if (params.position > 0) {
                            // The count is decremented only when above 0, so it never goes
                            // negative; unpraising at 0 leaves the cached count unwritten.
                            LocalCacheHub.getEntryCache().setIntValue(params.getPublishTime(), --params.position, false);
                        }
                    }
                } else {
                    // Paper praises are keyed by the paper id in the item cache, the same cache
                    // loadDetail seeds.
                    LocalCacheHub.getItemCache().setBoolValue(params.getId(), params.isFlagged());
                    if (params.position > -1) {
                        if (params.isFlagged()) {
                            LocalCacheHub.getItemCache().setIntValue(params.getId(), ++params.position, false);
                        } else if (params.position > 0) {
                            LocalCacheHub.getItemCache().setIntValue(params.getId(), --params.position, false);
                        }

                        // Only the paper branch persists the count, and it does so even when the
                        // count stayed unchanged at 0.
                        UserExtraDao.updateCount(params.getId(), params.position);
                    }
                }
                // Failure paths leave the tag at its constructed false and only set a key.
                task.setTag(true);
            } else {
                EntityParser.postRefreshEvent(response);
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Follows or unfollows a room and mirrors the flag and follower count into the simple cache
     * that loadList seeds.
     */
    public static Task updateCount(RecordParams params) {
        Task task = new Task();
        ApiResponse response = ApiRequests.setTopicFollow(params);
        if (response.responded) {
            if (response.isSuccess()) {
                task.setTag(true);

                // The flag is written before the count, so with a position of -1 only the flag
                // changes.
                LocalCacheHub.getSimpleCache().setFlag(params.getId(), params.isFlagged());
                if (params.position > -1) {
                    if (params.isFlagged()) {
                        // Example: following at position 3 writes 4 and leaves params.position at
                        // 4; unfollowing at 0 writes nothing and position stays 0.
                        LocalCacheHub.getSimpleCache().setIntValue(params.getId(), ++params.position, false);
                    } else if (params.position > 0) {
                        LocalCacheHub.getSimpleCache().setIntValue(params.getId(), --params.position, false);
                    }
                }
            } else {
                // A rejected follow changes no cache; the refresh event is posted and the code and
                // message go to the caller.
                EntityParser.postRefreshEvent(response);
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Loads a topic post's comments (PostList) in the same shape as loadPage. posts is set only
     * when "list" exists, and unparsable entries are dropped.
     */
    public static Task loadListPage(NewOldParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestCoterieCommentList(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        PostList data = new PostList();
                        // The counter is parsed with true as its second argument, the same as
                        // loadPage.
                        data.listener = EntityParser.parseCounter(JsonUtils.getObject(json, "reckon"), true);
                        JSONArray array = JsonUtils.getArray(json, "list");
                        if (array != null) {
                            data.posts = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                Post post = new Post();
                                // Each comment is parsed together with its parent data; a false
                                // return drops that item.
                                if (EntityParser.fillCommentWithParent(JsonUtils.getItem(array, i), post)) {
                                    data.posts.add(post);
                                }
                            }
                        }

                        task.setKey(data);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                // A null body and a parse exception both end with error_explain and tag false.
                task.setKey(ResUtils.getString(R.string.error_explain));
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Loads the users who praised a topic post (EntryList) in the same shape. entries is set only
     * when "list" exists, and unparsable entries are dropped.
     */
    public static Task loadOrderPage(CommonParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestPraiseUsers(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject json = response.getResult();
                    if (json != null) {
                        EntryList data = new EntryList();
                        // The "reckon" counter goes into the header field here, not a user or
                        // listener field as in the other list loaders.
                        data.header = EntityParser.parseCounter(JsonUtils.getObject(json, "reckon"), true);
                        JSONArray array = JsonUtils.getArray(json, "list");
                        if (array != null) {
                            data.entries = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                EntryItem model = new EntryItem();
                                // Items fillUpdateInfo rejects are skipped, so the entry count can
                                // be below the array size.
                                if (EntityParser.fillUpdateInfo(JsonUtils.getItem(array, i), model)) {
                                    data.entries.add(model);
                                }
                            }
                        }

                        task.setKey(data);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logError(e);
                }
                // Any failure after a successful reply, including a thrown exception, reports the
                // generic error string.
                task.setKey(ResUtils.getString(R.string.error_explain));
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }
}
