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
 * Part of the app-server stand-in (see ApiServer): the session user's collection (favourites).
 * setCollection.php: dataId (Codec-encoded) is a post of the list "model" (UserDynamic: a feed
 * post, CotericePaper: a topic post); status 1 collects it, any other takes it back. The collected
 * items stand in the ServerState list "collections:<uid>", newest first, and the post's
 * collectionNum is their count. getCollection.php: the collected posts of "model" that still stand,
 * newest collected first, 20 a page from "offset" (Codec-encoded), each row {paperList: the post as
 * FeedEndpoints keeps it}, with "reckon" {count, pull: more pages follow}.
 */
public class CollectionEndpoints implements ApiServer.Endpoints {
    static final int PAGE_SIZE = 20;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/user/setCollection.php", CollectionEndpoints::collect);
        server.route("/apps/user/getCollection.php", CollectionEndpoints::collections);
    }

    /** The ServerState list that holds the posts of a model. */
    private static String kind(Request req) throws ApiError {
        String model = req.get("model", "");
        if (model.equals("UserDynamic")) {
            return "dynamic";
        }
        if (model.equals("CotericePaper")) {
            return "coterie";
        }
        throw new ApiError(ApiServer.BAD_PARAM, "no such list");
    }

    private static JSONObject post(ServerState state, String kind, long id) {
        List<JSONObject> posts = state.list(kind);
        synchronized (posts) {
            for (JSONObject p : posts) {
                if (p.getLongValue("id") == id) {
                    return p;
                }
            }
        }
        return null;
    }

    private static JSONObject collect(Request req) throws ApiError {
        ServerState state = req.server.state;
        String kind = kind(req);
        long id = req.getEncodedLong("dataId", 0);
        JSONObject post = post(state, kind, id);
        if (post == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such post");
        }
        List<JSONObject> mine = state.list("collections:" + req.uid());
        int delta;
        synchronized (mine) {
            delta = mine.removeIf(c -> c.getString("kind").equals(kind) && c.getLongValue("dataId") == id) ? -1 : 0;
            if ("1".equals(req.get("status", ""))) {
                JSONObject item = new JSONObject(true);
                item.put("kind", kind);
                item.put("dataId", id);
                item.put("createAt", System.currentTimeMillis() / 1000L);
                mine.add(0, item);
                delta++;
            }
        }
        post.put("collectionNum", post.getIntValue("collectionNum") + delta);
        return null;
    }

    private static JSONObject collections(Request req) throws ApiError {
        ServerState state = req.server.state;
        String kind = kind(req);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : new ArrayList<>(state.list("collections:" + req.uid()))) {
            JSONObject post = c.getString("kind").equals(kind) ? post(state, kind, c.getLongValue("dataId")) : null;
            if (post != null && post.getIntValue("status") == 1) {
                JSONObject row = new JSONObject(true);
                row.put("paperList", post);
                rows.add(row);
            }
        }
        int offset = (int) req.getEncodedLong("offset", 0);
        JSONArray list = ServerState.page(rows, offset, PAGE_SIZE);
        JSONObject reckon = new JSONObject(true);
        reckon.put("count", list.size());
        reckon.put("pull", offset + list.size() < rows.size());
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("reckon", reckon);
        return out;
    }
}
