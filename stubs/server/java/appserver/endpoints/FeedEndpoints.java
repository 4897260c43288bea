package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Part of the app-server stand-in (see ApiServer): the feed ("dynamic") posts and the topic-circle
 * ("coterie") posts, their comments, praises and votes, and the topics. Posts are kept newest first
 * in the lists "dynamic" and "coterie" of ServerState, each in the JSON the app's PaperParser reads.
 */
public class FeedEndpoints implements ApiServer.Endpoints {

    static final int PAGE_SIZE = 20;
    /** Longest post text the server takes. */
    static final int MAX_CONTENT = 2000;

    private ServerState state;

    @Override
    public void register(ApiServer server) {
        state = server.state;
        for (String kind : new String[]{"dynamic", "coterie"}) {
            String idKey = kind.equals("dynamic") ? "dataId" : "paperId";
            server.route("/apps/" + kind + "/getList.php", req -> postPage(req, kind, -1));
            server.route("/apps/" + kind + "/getInfo.php", req -> post(kind, req.getEncodedLong("id", 0)));
            server.route("/apps/" + kind + "/publish.php", req -> publish(req, kind));
            server.route("/apps/" + kind + "/comment.php", req -> comment(req, kind, idKey));
            server.route("/apps/" + kind + "/getComment.php", req -> commentPage(req, kind, idKey));
            server.route("/apps/" + kind + "/setPraise.php", req -> praise(req, kind, idKey));
            server.route("/apps/" + kind + "/setVote.php", req -> vote(req, kind, idKey));
        }
        // The post menu's delete: method names the kind of item, key its id; only one's own goes.
        server.route("/apps/user/closePublishItem.php", req -> {
            String method = req.require("method");
            if (method.equals("UserDynamicComment")) {
                for (JSONObject c : new ArrayList<>(state.list("dynamic.comments"))) {
                    if (c.getLongValue("id") == req.getEncodedLong("key", 0) && c.getLongValue("uid") == req.uid()) {
                        state.list("dynamic.comments").remove(c);
                        JSONObject post = post("dynamic", c.getLongValue("dataId"));
                        post.put("commentNum", post.getIntValue("commentNum") - 1);
                        return null;
                    }
                }
                throw new ApiError(ApiServer.NOT_FOUND, "no such comment");
            }
            String kind = method.equals("UserDynamic") ? "dynamic" : method.equals("CotericePaper") ? "coterie" : null;
            if (kind == null) {
                throw new ApiError(ApiServer.BAD_PARAM, "no such item kind");
            }
            JSONObject post = post(kind, req.getEncodedLong("key", 0));
            if (post.getLongValue("uid") != req.uid()) {
                throw new ApiError(ApiServer.BAD_PARAM, "not your post");
            }
            state.list(kind).remove(post);
            return null;
        });
        // The own post menu's certification (FeedMenu, SVIP only): status true certifies the post dataId,
        // false removes it; the post keeps it as "isUserTop" (1 certified), the name PaperParser reads.
        server.route("/apps/dynamic/setPaperTop.php", req -> {
            JSONObject user = req.sessionUser();
            if (user.getIntValue("vipGrade") < 3 || user.getIntValue("vipStatus") != 1) {
                throw new ApiError(ApiServer.BAD_PARAM, "Certifying a post needs SVIP");
            }
            JSONObject post = post("dynamic", req.getEncodedLong("dataId", 0));
            if (post.getLongValue("uid") != req.uid()) {
                throw new ApiError(ApiServer.BAD_PARAM, "not your post");
            }
            post.put("isUserTop", Boolean.parseBoolean(req.get("status", "false")) ? 1 : 0);
            return null;
        });
        server.route("/apps/coterie/getTopicList.php", req -> {
            JSONObject out = new JSONObject(true);
            JSONArray list = ServerState.page(state.list("topics"), offset(req), PAGE_SIZE);
            out.put("list", list);
            // The page's size and whether more follow, as the other lists answer them.
            JSONObject reckon = new JSONObject(true);
            reckon.put("count", list.size());
            reckon.put("pull", offset(req) + list.size() < state.list("topics").size());
            out.put("reckon", reckon);
            return out;
        });
        server.route("/apps/coterie/createTopic.php", req -> {
            JSONObject topic = new JSONObject(true);
            topic.put("id", state.nextId());
            topic.put("title", req.require("title"));
            topic.put("icoUrl", req.get("icoUrl", ""));
            topic.put("resume", req.get("resume", ""));
            topic.put("leaderUid", req.uid());
            topic.put("leaderName", req.sessionUser().getString("nickName"));
            topic.put("followNum", 0);
            topic.put("paperNum", 0);
            topic.put("followers", new JSONArray());
            state.list("topics").add(0, topic);
            return topic;
        });
        server.route("/apps/coterie/getTopicIndex.php", req -> {
            // The topic with the reader's follow flag, its newest posts and their authors.
            JSONObject out = new JSONObject(true);
            out.putAll(topic(req.getEncodedLong("topicId", 0)));
            out.put("isFollow", out.getJSONArray("followers").contains(req.uid()) ? 1 : 0);
            JSONArray posts = new JSONArray();
            Set<Long> uids = new LinkedHashSet<>();
            for (JSONObject p : state.snapshot("coterie")) {
                if (p.getLongValue("topicId") == out.getLongValue("id") && p.getIntValue("status") == 1) {
                    posts.add(p);
                    uids.add(p.getLongValue("uid"));
                }
            }
            out.put("topList", posts.subList(0, Math.min(posts.size(), 3)));
            JSONArray users = new JSONArray();
            for (long uid : uids) {
                users.add(userInfo(uid));
            }
            out.put("hotUserList", users);
            return out;
        });
        server.route("/apps/coterie/getTopicPaperList.php", req -> {
            long topicId = req.getEncodedLong("topicId", 0);
            topic(topicId);
            return postPage(req, "coterie", topicId);
        });
        server.route("/apps/coterie/getTopicHotUserList.php", req -> {
            long topicId = req.getEncodedLong("topicId", req.getEncodedLong("id", 0));
            topic(topicId);
            Set<Long> uids = new LinkedHashSet<>();
            for (JSONObject p : state.snapshot("coterie")) {
                if (p.getLongValue("topicId") == topicId) {
                    uids.add(p.getLongValue("uid"));
                }
            }
            JSONArray list = new JSONArray();
            for (long uid : uids) {
                JSONObject item = new JSONObject(true);
                item.put("userInfo", userInfo(uid));
                item.put("updateAt", System.currentTimeMillis() / 1000L);
                list.add(item);
            }
            JSONObject reckon = new JSONObject(true);
            reckon.put("count", list.size());
            reckon.put("pull", false);
            JSONObject out = new JSONObject(true);
            out.put("list", list);
            out.put("reckon", reckon);
            return out;
        });
        server.route("/apps/coterie/setFollow.php", req -> {
            JSONObject topic = topic(req.getEncodedLong("topicId", req.getEncodedLong("id", 0)));
            JSONArray followers = topic.getJSONArray("followers");
            long uid = req.uid();
            boolean follow = req.getInt("status", followers.contains(uid) ? 0 : 1) == 1;
            followers.remove(uid);
            if (follow) {
                followers.add(uid);
            }
            topic.put("followNum", followers.size());
            return null;
        });
    }

    private static int offset(Request req) {
        return (int) req.getEncodedLong("offset", 0);
    }

    private JSONObject topic(long id) throws ApiError {
        for (JSONObject t : state.snapshot("topics")) {
            if (t.getLongValue("id") == id) {
                return t;
            }
        }
        throw new ApiError(ApiServer.NOT_FOUND, "no such topic");
    }

    private JSONObject post(String kind, long id) throws ApiError {
        for (JSONObject p : state.snapshot(kind)) {
            if (p.getLongValue("id") == id) {
                return p;
            }
        }
        throw new ApiError(ApiServer.NOT_FOUND, "no such post");
    }

    private JSONObject userInfo(long uid) {
        return state.userInfo(uid, "nickName", "headerUrl", "sex", "birthday", "level", "realStatus", "sysAuth");
    }

    /**
     * One page of posts, newest first; "user" pages hold one user's posts, topicId &gt; 0 one topic's.
     * A refresh (offset 0 with the newest shown post's createAt as dateTime) gets the newer posts only.
     */
    private JSONObject postPage(Request req, String kind, long topicId) throws ApiError {
        String model = req.get("model", "");
        long newerThan = offset(req) == 0 ? req.getLong("dateTime", 0) : 0;
        long owner = "user".equals(model) ? req.getEncodedLong("key", 0) : 0;
        Set<Long> followed = new LinkedHashSet<>();
        if ("follow".equals(model)) {
            for (JSONObject f : state.snapshot("follows:" + req.uid())) {
                followed.add(f.getLongValue("uid"));
            }
        }
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject p : state.snapshot(kind)) {
            if (p.getIntValue("status") != 1) {
                continue;
            }
            if (owner > 0 && p.getLongValue("uid") != owner || topicId > 0 && p.getLongValue("topicId") != topicId) {
                continue;
            }
            if ("follow".equals(model) && !followed.contains(p.getLongValue("uid"))
                    || newerThan > 0 && p.getLongValue("createAt") <= newerThan) {
                continue;
            }
            shown.add(p);
        }
        return page(shown, offset(req));
    }

    /** A page and its counter ("reckon"): count is the page's size, pull whether more follow. */
    private static JSONObject page(List<JSONObject> all, int offset) {
        JSONObject out = ServerState.pageAnswer(ServerState.page(all, offset, PAGE_SIZE), offset, all.size());
        out.getJSONObject("reckon").put("total", all.size());
        out.put("total", all.size());
        return out;
    }

    /**
     * Step 1 opens a draft and answers its id with an upload token (the app then uploads its media), step 2 completes
     * that draft with its text, images, media and vote, step 3 publishes a text post at once.
     */
    private JSONObject publish(Request req, String kind) throws ApiError {
        int step = req.getInt("step", 3);
        long uid = req.uid();
        JSONObject post;
        if (step == 2) {
            post = post(kind, req.getEncodedLong("id", 0));
            if (post.getLongValue("uid") != uid) {
                throw new ApiError(ApiServer.BAD_PARAM, "not your post");
            }
        } else {
            post = new JSONObject(true);
            long now = System.currentTimeMillis() / 1000L;
            post.put("id", state.nextId());
            post.put("uid", uid);
            post.put("bType", kind.equals("dynamic") ? 2 : 1);
            post.put("createAt", now);
            post.put("updateAt", now);
            post.put("commentNum", 0);
            post.put("praiseNum", 0);
            post.put("collectionNum", 0);
            post.put("isVote", 0);
            post.put("status", 0);
            post.put("praisers", new JSONArray());
            post.put("voters", new JSONArray());
            post.put("userInfo", userInfo(uid));
            if (kind.equals("coterie")) {
                JSONObject topic = topic(req.getEncodedLong("topicId", 0));
                post.put("topicId", topic.getLongValue("id"));
                topic.put("paperNum", topic.getIntValue("paperNum") + 1);
            }
            if (step == 1) {
                post.put("status", 0);
                state.list(kind).add(0, post);
                // the media are uploaded with this token; the post's id is the upload folder
                JSONObject out = MiscEndpoints.uploadToken(req, post.getLongValue("id"));
                out.put("id", post.getLongValue("id"));
                return out;
            }
        }
        String content = req.get("content", "").trim();
        JSONArray images = parseArray(req.get("imageList"));
        JSONArray media = parseArray(req.get("mediaInfo"));
        if (content.isEmpty() && images.isEmpty() && media.isEmpty()) {
            throw new ApiError(ApiServer.BAD_PARAM, "the post is empty");
        }
        if (content.length() > MAX_CONTENT) {
            throw new ApiError(ApiServer.BAD_PARAM, "the text is too long");
        }
        post.put("content", content);
        post.put("resume", content.length() > 60 ? content.substring(0, 60) : content);
        if (req.has("title")) {
            post.put("title", req.get("title"));
        }
        post.put("imageList", images);
        post.put("mediaInfo", media);
        JSONArray votes = new JSONArray();
        for (Object o : parseArray(req.get("voteList"))) {
            JSONObject v = new JSONObject(true);
            v.put("text", o instanceof JSONObject ? ((JSONObject) o).getString("text") : String.valueOf(o));
            v.put("count", 0);
            votes.add(v);
        }
        post.put("voteList", votes);
        for (String key : new String[]{"location", "address", "la", "lo", "isAnonym"}) {
            if (req.has(key)) {
                post.put(key, req.get(key));
            }
        }
        post.put("status", 1);
        if (step != 2) {
            state.list(kind).add(0, post);
        }
        req.msg = "Your post is published";
        return post;
    }

    private static JSONArray parseArray(String text) {
        if (text == null || text.trim().isEmpty()) {
            return new JSONArray();
        }
        Object o = JSON.parse(text);
        return o instanceof JSONArray ? (JSONArray) o : new JSONArray();
    }

    /** Step 1 and 3 add a comment (pid: a reply; step 1 answers an upload token for its media), step 2 attaches media to it, step 4 deletes it. */
    private JSONObject comment(Request req, String kind, String idKey) throws ApiError {
        JSONObject post = post(kind, req.getEncodedLong(idKey, req.getEncodedLong("dataId", 0)));
        List<JSONObject> comments = state.list(kind + ".comments");
        int step = req.getInt("step", 1);
        if (step == 2 || step == 4) {
            long id = req.getEncodedLong("id", 0);
            for (JSONObject c : new ArrayList<>(comments)) {
                if (c.getLongValue("id") == id && c.getLongValue("dataId") == post.getLongValue("id")) {
                    if (c.getLongValue("uid") != req.uid()) {
                        throw new ApiError(ApiServer.BAD_PARAM, "not your comment");
                    }
                    if (step == 4) {
                        comments.remove(c);
                        post.put("commentNum", post.getIntValue("commentNum") - 1);
                    } else {
                        c.put("mediaList", parseArray(req.get("mediaList")));
                        req.msg = "Your comment is posted";
                    }
                    return c;
                }
            }
            throw new ApiError(ApiServer.NOT_FOUND, "no such comment");
        }
        String content = req.get("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(ApiServer.BAD_PARAM, "the comment is empty");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", state.nextId());
        c.put("dataId", post.getLongValue("id"));
        c.put("pid", req.getEncodedLong("pid", 0));
        // a reply carries the comment it answers, as the comment list shows it above the reply
        for (JSONObject parent : state.snapshot(kind + ".comments")) {
            if (parent.getLongValue("id") == c.getLongValue("pid")) {
                JSONObject quoted = new JSONObject(parent);
                quoted.remove("parent");
                c.put("parent", quoted);
            }
        }
        c.put("uid", req.uid());
        c.put("content", content);
        c.put("praiseNum", 0);
        c.put("createAt", System.currentTimeMillis() / 1000L);
        c.put("userInfo", userInfo(req.uid()));
        comments.add(0, c);
        post.put("commentNum", post.getIntValue("commentNum") + 1);
        if (step == 1) {
            // a comment with media: its pictures are uploaded with this token, then step 2
            JSONObject out = MiscEndpoints.uploadToken(req, c.getLongValue("id"));
            out.put("id", c.getLongValue("id"));
            return out;
        }
        req.msg = "Your comment is posted";
        return c;
    }

    private JSONObject commentPage(Request req, String kind, String idKey) throws ApiError {
        long id = post(kind, req.getEncodedLong(idKey, req.getEncodedLong("dataId", 0))).getLongValue("id");
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject c : state.snapshot(kind + ".comments")) {
            if (c.getLongValue("dataId") == id) {
                shown.add(c);
            }
        }
        return page(shown, offset(req));
    }

    private JSONObject praise(Request req, String kind, String idKey) throws ApiError {
        return praise(req, post(kind, req.getEncodedLong(idKey, 0)), kind + ".comments");
    }

    /**
     * Praises the target (a post, an album photo) or, with commId, its comment of that id in the
     * list of comments; status 1 praises, any other value takes the praise back.
     */
    static JSONObject praise(Request req, JSONObject target, String comments) throws ApiError {
        long commId = req.getEncodedLong("commId", 0);
        if (commId > 0) {
            target = null;
            for (JSONObject c : req.server.state.snapshot(comments)) {
                if (c.getLongValue("id") == commId) {
                    target = c;
                }
            }
            if (target == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such comment");
            }
        }
        JSONArray praisers = target.getJSONArray("praisers");
        if (praisers == null) {
            praisers = new JSONArray();
            target.put("praisers", praisers);
        }
        long uid = req.uid();
        praisers.remove(uid);
        if (req.getInt("status", 1) == 1) {
            praisers.add(uid);
        }
        target.put("praiseNum", praisers.size());
        JSONObject out = new JSONObject(true);
        out.put("praiseNum", praisers.size());
        return out;
    }

    private JSONObject vote(Request req, String kind, String idKey) throws ApiError {
        JSONObject post = post(kind, req.getEncodedLong(idKey, 0));
        JSONArray votes = post.getJSONArray("voteList");
        int index = req.getInt("index", -1);
        if (votes == null || index < 0 || index >= votes.size()) {
            throw new ApiError(ApiServer.BAD_PARAM, "no such vote option");
        }
        JSONArray voters = post.getJSONArray("voters");
        if (voters.contains(req.uid())) {
            throw new ApiError(ApiServer.BAD_PARAM, "already voted");
        }
        voters.add(req.uid());
        JSONObject option = votes.getJSONObject(index);
        option.put("count", option.getIntValue("count") + 1);
        post.put("isVote", 1);
        return post;
    }
}
