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
 * Part of the app-server stand-in (see ApiServer): the users around one album item (the album
 * detail page's user lists). getAlbumUser.php answers, for the item "albumId" (Codec-encoded), by
 * "model": "gratuity" the tips and "gift" the gifts sent for it (PaymentEndpoints keeps them in
 * "sentGifts" with the item in "key" and the request's path), "praise" the users who praised it (the
 * item's "praisers", see AlbumEndpoints). Newest first, 20 a page from offset; "reckon" carries
 * {count, pull: more pages follow}.
 */
public class AlbumUserEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        server.route("/apps/album/getAlbumUser.php", AlbumUserEndpoints::albumUsers);
    }

    private static JSONObject albumUsers(Request req) throws ApiError {
        req.sessionUser();
        ServerState state = req.server.state;
        long id = req.getEncodedLong("albumId", 0L);
        String model = req.get("model", "");
        List<JSONObject> rows = new ArrayList<>();
        if ("praise".equals(model)) {
            for (Object uid : praisers(state, id)) {
                JSONObject row = new JSONObject(true);
                row.put("uid", uid);
                row.put("userInfo", state.userInfo(((Number) uid).longValue(), "nickName", "headerUrl"));
                rows.add(0, row);
            }
        } else {
            String path = "gift".equals(model) ? "/apps/gift/sendGift.php" : "/apps/wallet/giveGratuity.php";
            List<JSONObject> sent = state.list("sentGifts");
            synchronized (sent) {
                for (JSONObject s : sent) {
                    if (s.getLongValue("key") != id || !path.equals(s.getString("path"))) {
                        continue;
                    }
                    JSONObject row = new JSONObject(true);
                    row.put("gratuityId", s.getLongValue("id"));
                    row.put("uid", s.getLongValue("from"));
                    row.put("piece", s.getIntValue("count"));
                    row.put("createAt", s.getLongValue("at") / 1000L);
                    row.put("money", (int) s.getDoubleValue("value"));
                    row.put("giftInfo", gift(state, s.getLongValue("giftId")));
                    row.put("userInfo", state.userInfo(s.getLongValue("from"), "nickName", "headerUrl"));
                    rows.add(0, row);
                }
            }
        }
        int offset = (int) req.getEncodedLong("offset", 0L);
        return ServerState.pageAnswer(ServerState.page(rows, offset, ProfileEndpoints.PAGE_SIZE), offset, rows.size());
    }

    private static JSONArray praisers(ServerState state, long id) {
        JSONObject photo = ProfileEndpoints.albumPhotoOrNull(state, id);
        JSONArray praisers = photo == null ? null : photo.getJSONArray("praisers");
        return praisers == null ? new JSONArray() : new JSONArray(new ArrayList<Object>(praisers));
    }

    /** The gift as ResponseParser.parseGift reads it. */
    private static JSONObject gift(ServerState state, long giftId) {
        JSONObject info = new JSONObject(true);
        info.put("id", giftId);
        JSONObject g = ServerState.find(state.list("gifts"), giftId);
        if (g != null) {
            info.put("title", g.getString("name"));
            info.put("money", (int) g.getDoubleValue("price"));
        }
        return info;
    }
}
