package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the voice feed's cards (VoiceFeedFragment through
 * RecordApi.loadListWithHash).
 *
 * getSocialCpList.php: the users other than the caller who hold a voice clip ("signMedia": {url,
 * duration, size, fileType}), newest account first, 20 a page from "offset" (Codec-encoded); "sex",
 * "ageS" and "ageE" narrow the list when given (not 0), as on the home tab (HomeTabEndpoints.passes,
 * the age from "birthday"). Each row is the user with "cpCoverUrl" (its
 * "cpCoverUrl" or its avatar); the answer carries "list", "reckon" ({count, size, pull: more pages
 * follow}) and "hashToken" (the next page's offset).
 */
public class VoiceFeedEndpoints implements ApiServer.Endpoints {
    static final int PAGE_SIZE = 20;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/getSocialCpList.php", VoiceFeedEndpoints::voiceUsers);
    }

    private static JSONObject voiceUsers(Request req) throws ApiError {
        long self = req.uid();
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : req.server.state.users.values()) {
            JSONObject clip = user.getJSONObject("signMedia");
            if (clip != null && clip.getString("url") != null && HomeTabEndpoints.passes(req, user, self)) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed());
        int offset = (int) req.getEncodedLong("offset", 0);
        JSONArray list = new JSONArray();
        for (Object row : ServerState.page(users, offset, PAGE_SIZE)) {
            JSONObject user = AccountEndpoints.publicUser((JSONObject) row);
            user.put("cpCoverUrl", user.getString("cpCoverUrl") != null ? user.getString("cpCoverUrl") : user.getString("headerUrl"));
            list.add(user);
        }
        return ServerState.hashPageAnswer(list, offset, users.size());
    }
}
