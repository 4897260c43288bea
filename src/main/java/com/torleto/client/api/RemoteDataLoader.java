/*
 * Wraps the app's remote API calls, which run one after another on the calling thread, and turns
 * each ApiResponse into a Task. The tag is the success flag, the key holds the payload or a
 * message, and the value holds an error code or a second result. Every method splits the response
 * three ways: no response from the server, a server rejection, or success. Only on success is the
 * JSON parsed into UserProfile, Post, UserProfileList, PostList or ServerToken objects. Some
 * successful calls also write to state shared with other code: SecondaryCacheHub caches,
 * CommentStore and AppConfig.
 */
package com.torleto.client.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import app.callback.Task;
import app.json.JsonUtils;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.config.AppConfig;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.entity.user.UserProfileList;
import com.torleto.client.model.list.Post;
import com.torleto.client.model.list.PostList;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.CommonParams;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.model.param.NewOldParams;
import com.torleto.client.model.param.PostParam;
import com.torleto.client.model.param.RecordParams;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.parser.PaperParser;
import com.torleto.client.storage.CommentStore;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class RemoteDataLoader extends RequestHelper {
    /**
     * Sends a vote through ApiRequests.setVote. A successful vote only sets the tag to true and
     * carries no payload. A rejection posts a refresh event and puts the code in the value and the
     * message in the key. With no server response, the key gets response.result.
     */
    public static Task submitAction(RecordParams params){
        Task task = new Task();
        ApiResponse response =  ApiRequests.setVote(params);
        if (response.responded) {
            if (response.isSuccess())
                task.setTag(true);
            else{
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
     * Loads one page of profiles. The category "UserDynamic" goes to requestCollections, where
     * PaperParser may take the whole result. Any other category goes to requestDynamicList, and
     * getCategory must not return null. continued is passed to PaperParser unchanged and to
     * parseCounter inverted, so the first load (continued false) passes true.
     */
    public static Task fetchItemList(CommonParams params, boolean continued){
        Task task = new Task(false);
        ApiResponse response;
        if(params.getCategory().equals("UserDynamic")){
            response = ApiRequests.requestCollections(params);
            // the paper parser may fully handle this result on its own
            if(PaperParser.onPaperListResult(task, response, continued))
                return task;
        }else
            response = ApiRequests.requestDynamicList(params);
        // A null response is reported as a network error with no code. This is the only method
        // here that checks for a null response; the others read response.responded directly.
        if(response==null) {
            task.setKey(ResUtils.getString(R.string.http_network_error));
            task.setTag(false);
        }else if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject object = response.getResult();
                    if (object != null) {
                        // The counter comes from the "reckon" object and the profiles from the
                        // "list" array. If "list" is missing, the result is still a success with
                        // an empty profiles list.
                        UserProfileList uList = new UserProfileList();
                        uList.profiles = new ArrayList<>();
                        JSONObject paramObject = JsonUtils.getJsonObject(object, "reckon");
                        uList.user = EntityParser.parseCounter(paramObject, !continued);
                        JSONArray array = JsonUtils.getJsonArray(object, "list");
                        if (array != null) {
                            UserProfile paper;
                            for (int i = 0; i < array.size(); i++) {
                                paper = new UserProfile();
                                // Entries that fail parsePaperChecked are dropped. Each kept entry
                                // is also stored in CommentStore with its own raw JSON object. For
                                // example, with three entries where the second fails, the list
                                // holds two profiles and only those two are saved.
                                if (PaperParser.parsePaperChecked(JsonUtils.getJsonObjectAt(array, i), paper)) {
                                    CommentStore.save(paper, JsonUtils.getJsonObjectAt(array, i));
                                    uList.profiles.add(paper);
                                }
                            }
                        }
                        task.setKey(uList);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                // Reached when the result object is null or parsing threw. The call is then
                // reported as a network error with the server code, even though the server
                // answered with success.
                task.setKey(ResUtils.getString(R.string.http_network_error));
                task.setValue(response.getCode());
                task.setTag(false);
            } else {
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else {
            task.setTag(false);
            task.setValue(response.getCode());
            task.setKey(response.result);
        }
        return task;
    }
    /**
     * Loads one profile by id, sent as a decimal string. On success, charm, level and age are
     * copied into the primary item cache keyed by paper.userId, so other readers of that cache see
     * the new values, and the raw JSON is saved to CommentStore.
     */
    public static Task fetchItemById(long userId){
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestDynamicInfo(String.valueOf(userId));
        if (response.responded) {
            if (response.isSuccess()) {
                try {
                    JSONObject object = response.getResult();
                    if (object != null) {
                        UserProfile paper = new UserProfile();
                        if (PaperParser.parsePaperChecked(object, paper)) {
                            SecondaryCacheHub.getPrimaryItemCache().setIntValue(paper.userId, paper.charm, false);
                            SecondaryCacheHub.getPrimaryItemCache().setAltValue(paper.userId, paper.level, false);
                            SecondaryCacheHub.getPrimaryItemCache().setRemoteValue(paper.userId, paper.age, false);
                            CommentStore.save(paper, object);

                            task.setKey(paper);
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException(e);
                }
                // A null result, a failed parse or an exception leaves the tag unchanged from
                // construction. The key gets the generic error text, and the response is told
                // reportResult(true).
                task.setKey(ResUtils.getString(R.string.error_explain));
                response.reportResult(true);
            } else {
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        } else if(response.code == 304){
            // not modified: fall back to the locally stored copy
            UserProfile pp = CommentStore.load(userId);
            // A 304 is checked only when responded is false. If CommentStore holds no copy for
            // this id, the key gets the generic error text and the tag is left as constructed.
            if(pp!=null){
                task.setKey(pp);
                task.setTag(true);
                return task;
            }else
                task.setKey(ResUtils.getString(R.string.error_explain));
        }else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }
    /**
     * Loads a page of comments. The counter from "reckon" is always parsed with true, unlike
     * fetchItemList. Each "list" entry becomes a Post only if fillCommentWithParent accepts it.
     */
    public static Task fetchSummaryList(NewOldParams params){
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestDynamicCommentList(params);
        if(response.responded){
            if(response.isSuccess()){
                try {
                    JSONObject object =  response.getResult();
                    if(object!= null){
                        PostList pl = new PostList();
                        JSONObject subJson = JsonUtils.getJsonObject(object, "reckon");
                        pl.listener = EntityParser.parseCounter(subJson, true);
                        JSONArray array = JsonUtils.getJsonArray(object, "list");
                        if(array!= null){
                            // pl.posts is assigned only when "list" exists. Without it, pl.posts
                            // keeps whatever PostList starts with, so callers should not assume it
                            // is non-null.
                            pl.posts = new ArrayList<>();
                            Post post;
                            for(int i=0; i< array.size(); ++i){
                                post = new Post();
                                if(EntityParser.fillCommentWithParent(JsonUtils.getJsonObjectAt(array, i), post))
                                    pl.posts.add(post);
                            }
                        }
                        task.setKey(pl);
                        task.setTag(true);
                        return task;
                    }
                } catch (Exception e) {
                    AppLogs.logException( e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
                task.setTag(false);
            }else{
                task.setTag(false);
                task.setValue(response.getCode());
                task.setKey(response.getMsg());
            }
        }else {
            task.setTag(false);
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Only a state of 1 expects a session in the result: fillSession fills a ServerToken, which
     * goes in the value. Any other state counts as success once the result object is non-null, and
     * returns just the message. The failure paths set only the key and rely on the tag given at
     * construction.
     */
    public static Task fetchDetail(BaseParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.requestDynamicComment(params);
        if(response.responded){
            if(response.isSuccess()) {
                try {
                    JSONObject object =  response.getResult();
                    if(object!=null){
                        if(params.getState()!=1){
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                        ServerToken vv = new ServerToken();
                        // If fillSession rejects the object, control falls through to the generic
                        // error text, not the server message.
                        if(EntityParser.fillSession(object, vv)){
                            task.setValue(vv);
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException( e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            }else{
                EntityParser.postRefreshEvent(response);;
                task.setKey(response.getMsg());
            }
        }else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Follows the same steps as fetchDetail, but publishes through publishDynamic and uses
     * params.getCode() to decide whether a ServerToken is expected.
     */
    public static Task fetchItemInfo(ExtraParams params) {
        Task task = new Task(false);
        ApiResponse response = ApiRequests.publishDynamic(params);
        if(response.responded){
            if(response.isSuccess()) {
                try {
                    JSONObject object =  response.getResult();
                    if(object!=null){
                        if(params.getCode()!=1){
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                        ServerToken vv = new ServerToken();
                        if(EntityParser.fillSession(object, vv)){
                            task.setValue(vv);
                            task.setKey(response.getMsg());
                            task.setTag(true);
                            return task;
                        }
                    }
                } catch (Exception e) {
                    AppLogs.logException( e);
                }
                task.setKey(ResUtils.getString(R.string.error_explain));
            }else{
                EntityParser.postRefreshEvent(response);;
                task.setKey(response.getMsg());
            }
        }else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Posts a praise toggle. A comment target updates the entry cache, keyed by publish time. Any
     * other target updates the item cache, keyed by id. A count of -1 or below skips all count
     * updates, and only the flag is cached.
     */
    public static Task toggleFollow(PostParam params) {
        Task task = new Task(false);
        ApiResponse response =  ApiRequests.setDynamicPraise(params);
        if (response.responded) {
            if (response.isSuccess()) {
                if(params.isComment()){
                    SecondaryCacheHub.getPrimaryEntryCache().setBoolValue(params.getPublishTime(), params.isFlagged());
                    if(params.count >-1) {
                        // The pre-increment and pre-decrement change params.count itself, so
                        // the cache and CommentStore receive the new value. Praising at 5 stores
                        // 6; unpraising at 0 changes nothing, so the count never drops below zero.
                        if (params.isFlagged())
                            SecondaryCacheHub.getPrimaryEntryCache().setIntValue(params.getPublishTime(), ++params.count, false);
                        else if (params.count > 0)
                            SecondaryCacheHub.getPrimaryEntryCache().setIntValue(params.getPublishTime(), --params.count, false);
                    }
                }else {
                    SecondaryCacheHub.getPrimaryItemCache().setBoolValue(params.getId(), params.isFlagged());
                    // Uses the same increment and decrement rule as the comment branch above,
                    // applied to the item cache keyed by id.
                    if(params.count >-1) {
                        if (params.isFlagged())
                            SecondaryCacheHub.getPrimaryItemCache().setIntValue(params.getId(), ++params.count, false);
                        else if (params.count > 0)
                            SecondaryCacheHub.getPrimaryItemCache().setIntValue(params.getId(), --params.count, false);
                        // Only the item branch writes the count to CommentStore. It runs even when
                        // nothing changed: unpraising at 0 still stores 0.
                        CommentStore.updateLikeCount(params.getId(), params.count);
                    }
                }
                // Cache updates happen only after the server confirms the toggle, so a rejected or
                // failed request leaves cached counts unchanged.
                task.setTag(true);
            } else {
                EntityParser.postRefreshEvent(response);;
                task.setKey(response.getMsg());
            }
        } else {
            task.setKey(response.result);
        }
        return task;
    }

    /**
     * Calls ApiRequests.setPaperTop with the id, the publish time and undo. On success no payload
     * is returned, only the tag and the AppConfig update.
     */
    public static Task deleteItem(long id, long publishTime, boolean undo) {
        Task task = new Task(false);
        ApiResponse response =  ApiRequests.setPaperTop(id, publishTime, undo);
        if (response.responded) {
            if (response.isSuccess()) {
                // On success the id is stored in AppConfig as the set-top id, or cleared on undo.
                AppConfig.setDynamicSetTopId(undo ? 0 : id);
                task.setTag(true);
            } else {
                EntityParser.postRefreshEvent(response);;
                // A rejection returns no message. The key is the "link" string from the result
                // object if one exists, and stays unset otherwise.
                JSONObject object = response.getResult();
                if (object != null)
                    task.setKey(JsonUtils.getJsonString(object, "link"));
                task.setTag(false);
            }
        } else {
            // With no server response, only the tag is set and the key stays empty, unlike the
            // other methods, which pass response.result.
            task.setTag(false);
        }
        return task;
    }
}
