/*
 * Each static method makes one ApiRequests call and turns its ApiResponse into a Task: the tag
 * marks success, the key holds either the parsed entity or a message, and the value sometimes
 * holds a code, message or token. Every method branches three ways: a responded success is parsed,
 * a responded failure passes on the server's code or message, and a non-responded response passes
 * on its raw result. Parse failures and exceptions are logged and reported with the generic
 * error_explain string. Item details are stored in SettingsCache for reuse on a 304, and praise
 * toggles update counters in TertiaryCacheHub.
 */
package com.torleto.client.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.callback.Task;
import app.json.JsonUtils;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.entity.order.EntryItem;
import com.torleto.client.entity.order.EntryList;
import com.torleto.client.entity.text.TextItem;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.ParamValue;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.parser.DynamicParser;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.storage.SettingsCache;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * Holds no state of its own, so the methods are independent. The one exception is
 * fetchItemDetail's 304 path, which only succeeds after an earlier successful call has saved that
 * item.
 */
public class DataLoader extends RequestHelper {

    /**
     * item详情
     */
    public static Task fetchItemDetail(long itemId) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestPaperInfo(String.valueOf(itemId));
        // A server code and message exist only when responded is true; otherwise the raw code and
        // result fields are read directly.
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject result = response.getResult();
                    if (result != null) {
                        TextItem detail = new TextItem();
                        // The parsed detail is returned only when the parser accepts it; a false
                        // return falls through to the generic error below.
                        if (DynamicParser.fillDynamicDetail(result, detail)) {
                            task.setKey(detail);
                            task.setTag(true);
                            // The raw result is stored together with the entity so that the 304
                            // branch can rebuild the detail without a response body.
                            SettingsCache.saveSettings(detail, result);//缓存起来
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                // Reached when the result is null, the parser rejects it, or an exception is
                // thrown; the response is also marked failed.
                task.setKey(ResUtils.getString(R.string.error_explain));
                response.setFailed(true);
            } else {
                // Passing the server code in value lets the caller react to specific codes while
                // showing the message from key.
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            // A 304 means the server reports no change, so the copy saved under this itemId is
            // returned instead; if nothing was saved, the generic error is returned.
            if (response.code == 304) {//304无修改
                TextItem detail = SettingsCache.loadSettings(itemId);
                if (detail != null) {
                    task.setKey(detail);
                    task.setTag(true);
                    return task;
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                task.setTag(false);
                // For any other non-responded outcome, the raw result is passed on as the message.
                task.setKey(response.result);
            }
        }
        return task;
    }

    /**
     * 思考列表
     *
     * @return PostList
     */
    public static Task fetchReckonList(NewOldParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestPaperCommentList(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject result = response.getResult();
                    if (result != null) {
                        PostList list = new PostList();
                        // The "reckon" object becomes the list's counter header, and parseCounter
                        // is called with true.
                        list.listener = EntityParser.parseCounter(JsonUtils.getJsonObject(result, "reckon"), true);
                        JSONArray jsonArray = JsonUtils.getJsonArray(result, "list");
                        // A missing "list" array still yields a successful task; posts then keeps
                        // whatever value a new PostList has.
                        if (jsonArray != null) {
                            list.posts = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                Post item = new Post();
                                // Rejected entries are skipped, so if one of five entries is
                                // invalid, four posts are returned.
                                if (EntityParser.fillCommentWithParent(JsonUtils.getJsonObject(jsonArray, i), item)) {
                                    list.posts.add(item);
                                }
                            }
                        }
                        task.setKey(list);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
                // Unlike fetchItemDetail, the tag is set to false explicitly on every failure
                // path.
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
     * 参与的人(想的人)
     *
     * @return EntryList
     */
    public static Task fetchRecordList(CommonParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestThinkUsers(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject result = response.getResult();
                    if (result != null) {
                        EntryList list = new EntryList();
                        // Same shape as fetchReckonList, except the counter goes into header and
                        // the entries are parsed with fillUpdateInfo.
                        list.header = EntityParser.parseCounter(JsonUtils.getJsonObject(result, "reckon"), true);
                        JSONArray jsonArray = JsonUtils.getJsonArray(result, "list");
                        if (jsonArray != null) {
                            list.entries = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                EntryItem item = new EntryItem();
                                // Entries the parser rejects are dropped, so entries can be
                                // shorter than the JSON array.
                                if (EntityParser.fillUpdateInfo(JsonUtils.getJsonObject(jsonArray, i), item)) {
                                    list.entries.add(item);
                                }
                            }
                        }
                        task.setKey(list);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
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
     * 发布“想”
     *
     * @return ServerToken/{"id":0,"msg":""}
     */
    public static Task fetchItemInfo(ParamValue params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.publishPaper(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject result = response.getResult();
                    if (result != null) {
                        // When publishType is 1, the result is expected to carry a session token,
                        // which is returned in key with the message in value. Any other type
                        // succeeds only if the result holds a positive id, and then key holds the
                        // message.
                        if (params.publishType == 1) {
                            ServerToken token = new ServerToken();
                            // The return value of fillSession is ignored here, unlike in
                            // fetchItemStatus, so a partly filled token is still returned as a
                            // success.
                            EntityParser.fillSession(result, token);
                            task.setKey(token);
                            task.setValue(response.getMsg());
                            task.setTag(true);
                            return task;
                        } else {
                            long id = EntityParser.parseId(result, 0);
                            // An id of 0, which is also the default passed to parseId, is treated
                            // as a failure and falls through to the generic error.
                            if (id > 0) {
                                task.setKey(response.getMsg());
                                task.setTag(true);
                                return task;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                task.setTag(false);
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                // The failed response is handed to postRefreshEvent before its message is
                // returned. No code is placed in value, unlike in the list fetches.
                EntityParser.postRefreshEvent(response);
                task.setTag(false);
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * 点赞(想)
     *
     * @return Boolean/t
     */
    public static Task toggleFavorite(PostParam params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.setPaperPraise(params);
        if (response.responded) {
            if (response.isSuccess()) {
                // Comment praise is cached by publish time in the entry cache, and item praise is
                // cached by id in the item cache.
                if (params.isComment()) {
                    TertiaryCacheHub.getSecondaryEntryCache().setBoolValue(params.getPublishTime(), params.isFlagged());
                    // position acts as the current praise count, and -1 means unknown, which skips
                    // the count update. For example, praising at 3 stores 4, and unpraising at 3
                    // stores 2.
                    if (params.position > -1) {
                        if (params.isFlagged()) {
                            // The pre-increment also changes params.position, so the caller's
                            // object ends up holding the new count.
                            TertiaryCacheHub.getSecondaryEntryCache().setIntValue(params.getPublishTime(), ++params.position, false);
                        } else if (params.position > 0) {
                            TertiaryCacheHub.getSecondaryEntryCache().setIntValue(params.getPublishTime(), --params.position, false);
                        }
                    }
                } else {
                    // Mirrors the comment branch above, keyed by item id instead of publish time.
                    TertiaryCacheHub.getSecondaryItemCache().setBoolValue(params.getId(), params.isFlagged());
                    if (params.position > -1) {
                        if (params.isFlagged()) {
                            TertiaryCacheHub.getSecondaryItemCache().setIntValue(params.getId(), ++params.position, false);
                        } else if (params.position > 0) {
                            TertiaryCacheHub.getSecondaryItemCache().setIntValue(params.getId(), --params.position, false);
                        }
                    }
                }
                // A successful toggle returns no key; only the tag reports the result.
                task.setTag(true);
                return task;
            } else {
                EntityParser.postRefreshEvent(response);
                // No tag is set on failure paths here, so the tag stays as new Task(false) left
                // it.
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * item发布状态
     */
    public static Task fetchItemStatus(BaseParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestPaperComment(params);
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject result = response.getResult();
                    if (result != null) {
                        // Only state 1 expects a session token. Any other state succeeds with just
                        // the message once the result is non-null.
                        if (params.getState() != 1) {
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                        ServerToken token = new ServerToken();
                        if (EntityParser.fillSession(result, token)) {
                            // Here the token goes in value and the message in key, the reverse of
                            // fetchItemInfo's publishType 1 branch, so callers must read each
                            // method's slots differently.
                            task.setValue(token);
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                // Reached when the result is null, fillSession fails, or an exception is thrown;
                // the tag is left unchanged, as in toggleFavorite.
                task.setKey(ResUtils.getString(R.string.error_explain));
            } else {
                // As in fetchItemInfo, a server failure triggers postRefreshEvent before its
                // message is returned.
                EntityParser.postRefreshEvent(response);
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }
}
