package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the topic circles' lists that FeedEndpoints does
 * not answer.
 *
 * getPraiseUser.php: the users who praised the topic post "paperId" (Codec-encoded), as its
 * "praisers" (kept by setPraise.php), the latest first, 20 a page from "offset" (Codec-encoded).
 * Each row is {updateAt, userInfo}; "reckon" carries {count, pull: more pages follow}.
 *
 * getPublishList.php: the session user's own published items of the list "model" (CotericePaper:
 * their topic posts, newest first), 20 a page from "offset", with the same "reckon".
 */
public class TopicEndpoints implements ApiServer.Endpoints {
    static final int PAGE_SIZE = 20;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/coterie/getPraiseUser.php", TopicEndpoints::praiseUsers);
        server.route("/apps/user/getPublishList.php", TopicEndpoints::publishList);
    }

    private static JSONObject publishList(Request req) throws ApiError {
        if (!"CotericePaper".equals(req.get("model", ""))) {
            throw new ApiError(ApiServer.BAD_PARAM, "no such list");
        }
        long uid = req.uid();
        List<JSONObject> rows = new ArrayList<>();
        List<JSONObject> posts = req.server.state.list("coterie");
        synchronized (posts) {
            for (JSONObject p : posts) {
                if (p.getLongValue("uid") == uid && p.getIntValue("status") == 1) {
                    rows.add(p);
                }
            }
        }
        int offset = (int) req.getEncodedLong("offset", 0);
        return ServerState.pageAnswer(ServerState.page(rows, offset, PAGE_SIZE), offset, rows.size());
    }

    private static JSONObject praiseUsers(Request req) throws ApiError {
        ServerState state = req.server.state;
        long paperId = req.getEncodedLong("paperId", 0);
        JSONObject post = ServerState.find(state.list("coterie"), paperId);
        if (post == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such post");
        }
        JSONArray praisers = post.getJSONArray("praisers");
        List<JSONObject> rows = new ArrayList<>();
        if (praisers != null) {
            for (int i = praisers.size() - 1; i >= 0; i--) {
                long uid = praisers.getLongValue(i);
                JSONObject row = new JSONObject(true);
                row.put("updateAt", post.getLongValue("updateAt"));
                row.put("userInfo", state.userInfo(uid, "nickName", "headerUrl", "sex", "birthday", "level"));
                rows.add(row);
            }
        }
        int offset = (int) req.getEncodedLong("offset", 0);
        return ServerState.pageAnswer(ServerState.page(rows, offset, PAGE_SIZE), offset, rows.size());
    }
}
