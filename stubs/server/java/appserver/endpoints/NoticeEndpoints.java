package appserver.endpoints;

import appserver.ApiServer;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.LocalImClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the app-server stand-in (see ApiServer): the comment and praise notices. When someone
 * else comments on or praises a feed post, the server tells the post's owner through the IM
 * service, as the real server does with its system accounts: a custom IM message (the in-memory IM
 * stand-in of stubs/nim) whose body is {"type":event,"result":...}, the envelope the app's
 * ImMessageHelper reads. A comment is event 100026 to the post's owner (the comment, with the post
 * as "dataInfo"); a reply (pid) is event 100025 to the replied comment's writer (who replied, with
 * the reply and the comment it answers as "dataInfo"; the owner replied to gets no 100026 too); from
 * the notice account 71; a praise is event 100022 (who praised, with the post as "dataInfo"), from
 * the likes account 72. It adds to FeedEndpoints' comment.php and setPraise.php of the "dynamic"
 * posts (registered after them, classes being registered in name order).
 */
public class NoticeEndpoints implements ApiServer.Endpoints {

    static final String COMMENT_ACCOUNT = "71";
    static final String PRAISE_ACCOUNT = "72";

    /** A handler of this class: one that sends notices after the handler it adds to. */
    interface Notifying extends ApiServer.Handler {
    }

    /** The server's IM clients, one per system account, logged in at their first notice. */
    private static final Map<String, LocalImClient> senders = new HashMap<>();

    private ServerState state;

    @Override
    public void register(ApiServer server) {
        state = server.state;
        ApiServer.Handler comment = server.handler("/apps/dynamic/comment.php");
        ApiServer.Handler praise = server.handler("/apps/dynamic/setPraise.php");
        if (comment == null || praise == null || comment instanceof Notifying) {
            // Not there, or added to already (the package may be listed more than once).
            return;
        }
        server.route("/apps/dynamic/comment.php", (Notifying) req -> {
            Object out = comment.handle(req);
            int step = req.getInt("step", 1);
            // step 1 answers the new comment's id with an upload token: the comment is read from the store
            JSONObject c = out instanceof JSONObject ? comment(((JSONObject) out).getLongValue("id")) : null;
            if ((step == 1 || step == 3) && c != null) {
                long uid = c.getLongValue("uid");
                JSONObject post = post(c.getLongValue("dataId"));
                JSONObject parent = comment(c.getLongValue("pid"));
                long repliedTo = parent == null ? 0 : parent.getLongValue("uid");
                if (repliedTo > 0 && repliedTo != uid) {
                    // who replied, with the reply (and the comment it answers) as "dataInfo"
                    JSONObject reply = new JSONObject(true);
                    reply.putAll(c);
                    reply.put("parent", parent);
                    JSONObject result = new JSONObject(true);
                    result.put("id", state.nextId());
                    result.put("uid", uid);
                    result.put("dataId", c.getLongValue("dataId"));
                    result.put("createAt", c.getLongValue("createAt"));
                    result.put("userInfo", c.get("userInfo"));
                    result.put("dataInfo", reply);
                    send(COMMENT_ACCOUNT, repliedTo, 100025, result);
                }
                if (post != null && post.getLongValue("uid") != uid && post.getLongValue("uid") != repliedTo) {
                    JSONObject result = new JSONObject(true);
                    result.putAll(c);
                    result.put("dataInfo", post);
                    send(COMMENT_ACCOUNT, post.getLongValue("uid"), 100026, result);
                }
            }
            return out;
        });
        server.route("/apps/dynamic/setPraise.php", (Notifying) req -> {
            Object out = praise.handle(req);
            JSONObject post = post(req.getEncodedLong("dataId", 0));
            long uid = req.uid();
            if (req.getEncodedLong("commId", 0) <= 0 && req.getInt("status", 1) == 1
                    && post != null && post.getLongValue("uid") != uid) {
                JSONObject result = new JSONObject(true);
                result.put("id", state.nextId());
                result.put("uid", uid);
                result.put("dataId", post.getLongValue("id"));
                result.put("createAt", System.currentTimeMillis() / 1000L);
                result.put("userInfo", state.userInfo(uid, "nickName", "headerUrl", "sex"));
                result.put("dataInfo", post);
                send(PRAISE_ACCOUNT, post.getLongValue("uid"), 100022, result);
            }
            return out;
        });
    }

    private JSONObject post(long id) {
        return ServerState.find(state.list("dynamic"), id);
    }

    private JSONObject comment(long id) {
        return id <= 0 ? null : ServerState.find(state.list("dynamic.comments"), id);
    }

    /** Sends the event to the user's account from a server-side IM client of the given account. */
    static void send(String from, long to, int event, JSONObject result) {
        JSONObject body = new JSONObject(true);
        body.put("type", event);
        body.put("result", result);
        final String json = body.toJSONString();
        LocalImClient client;
        synchronized (senders) {
            client = senders.get(from);
            if (client == null) {
                client = LocalImClient.newPeer();
                client.login(new LoginInfo(from, "server"));
                senders.put(from, client);
            }
        }
        client.sendMessage(MessageBuilder.createCustomMessage(String.valueOf(to), SessionTypeEnum.P2P,
                new MsgAttachment() {
                    @Override
                    public String toJson(boolean send) {
                        return json;
                    }
                }), false);
    }
}
