package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An album item's praises and comments (the album detail page): praising the item or one of its
 * comments (status 1 praises, 0 takes it back), commenting (pid: a reply) and the comments, newest
 * first, 20 a page from offset, optionally only those of albumUid. The items are the photos that
 * ProfileEndpoints keeps per user in "album:&lt;uid&gt;"; comments are kept in "album.comments".
 */
public class AlbumEndpoints implements ApiServer.Endpoints {

    private ServerState state;

    @Override
    public void register(ApiServer server) {
        state = server.state;
        server.route("/apps/album/setPraise.php", this::praise);
        server.route("/apps/album/comment.php", this::comment);
        server.route("/apps/album/getComment.php", this::commentPage);
    }

    private JSONObject item(Request req) throws ApiError {
        return ProfileEndpoints.albumPhoto(state, req.getEncodedLong("albumId", 0L));
    }

    private JSONObject praise(Request req) throws ApiError {
        return FeedEndpoints.praise(req, item(req), "album.comments");
    }

    private JSONObject comment(Request req) throws ApiError {
        JSONObject photo = item(req);
        String content = req.get("content", "").trim();
        if (content.isEmpty()) {
            throw new ApiError(ApiServer.BAD_PARAM, "the comment is empty");
        }
        long uid = req.uid();
        JSONObject c = new JSONObject(true);
        c.put("id", state.nextId());
        c.put("commId", c.getLongValue("id"));
        c.put("dataId", photo.getLongValue("id"));
        c.put("pid", req.getEncodedLong("pid", 0L));
        c.put("uid", uid);
        c.put("content", content);
        c.put("praiseNum", 0);
        c.put("createAt", System.currentTimeMillis() / 1000L);
        c.put("userInfo", state.userInfo(uid, "nickName", "headerUrl"));
        state.list("album.comments").add(0, c);
        photo.put("commentNum", photo.getIntValue("commentNum") + 1);
        req.msg = "Your comment is posted";
        return c;
    }

    private JSONObject commentPage(Request req) throws ApiError {
        long id = item(req).getLongValue("id");
        long author = req.getLong("albumUid", 0L);
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject c : state.snapshot("album.comments")) {
            if (c.getLongValue("dataId") == id && (author <= 0 || c.getLongValue("uid") == author)) {
                shown.add(c);
            }
        }
        int offset = (int) req.getEncodedLong("offset", 0L);
        JSONObject out = ServerState.pageAnswer(ServerState.page(shown, offset, ProfileEndpoints.PAGE_SIZE), offset, shown.size());
        out.put("total", shown.size());
        return out;
    }
}
