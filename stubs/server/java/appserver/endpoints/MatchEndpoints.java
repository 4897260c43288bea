package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the random call match (the call select page).
 *
 * autoMatchUser.php: "method" start puts the caller in the match queue (the list "matchQueue":
 * {uid, chatType (1 single, 2 double), sex (the wanted sex, 0 any), try, at}), replacing the
 * caller's earlier entry; stop takes the caller out. Pairing the waiting users into a call is the
 * call service's work and is not rebuilt here.
 */
public class MatchEndpoints implements ApiServer.Endpoints {
    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/autoMatchUser.php", MatchEndpoints::autoMatch);
    }

    private static JSONObject autoMatch(Request req) throws ApiError {
        String method = req.require("method");
        long uid = req.uid();
        List<JSONObject> queue = req.server.state.list("matchQueue");
        synchronized (queue) {
            queue.removeIf(entry -> entry.getLongValue("uid") == uid);
            if ("start".equals(method)) {
                int chatType = req.getInt("chatType", 0);
                if (chatType != 1 && chatType != 2) {
                    throw new ApiError(ApiServer.BAD_PARAM, "no such call mode");
                }
                JSONObject entry = new JSONObject(true);
                entry.put("uid", uid);
                entry.put("chatType", chatType);
                entry.put("sex", req.getInt("sex", 0));
                entry.put("try", req.getInt("try", 0));
                entry.put("at", System.currentTimeMillis());
                queue.add(entry);
            } else if (!"stop".equals(method)) {
                throw new ApiError(ApiServer.BAD_PARAM, "no such match step");
            }
        }
        return null;
    }
}
