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
 * Part of the app-server stand-in (see ApiServer): the two user lists of the home header's recommend
 * entries (PersonalityTagView).
 *
 * /apps/social/getNearbyUserList.php (find friends): the users other than the caller that pass the
 * filter (HomeTabEndpoints.passes: sex, ageS, ageE, lbsAt), nearest to the caller's reported position first
 * (users with no position last), then newest.
 *
 * /apps/tags/getUserList.php (users by tag): the same filter; "tid" (Codec-encoded) 0 lists them all,
 * another id only the users whose personality tags ("tags", see TagEndpoints) hold it; newest first.
 *
 * Both answer 20 a page from "offset" (Codec-encoded) with "list", "reckon" and "hashToken".
 */
public class FindUserEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/getNearbyUserList.php", req -> {
            JSONObject self = req.sessionUser();
            List<JSONObject> users = others(req, 0L);
            users.sort(Comparator.comparingDouble((JSONObject u) -> distance(self, u)));
            return page(req, users);
        });
        server.route("/apps/tags/getUserList.php", req -> page(req, others(req, req.getEncodedLong("tid", 0L))));
    }

    /** The users passing the caller's filter and, for a tag id other than 0, holding that tag; newest first. */
    private static List<JSONObject> others(Request req, long tag) throws ApiError {
        long self = req.uid();
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : req.server.state.users.values()) {
            if (HomeTabEndpoints.passes(req, user, self) && (tag == 0L || holds(user, tag))) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed());
        return users;
    }

    private static boolean holds(JSONObject user, long tag) {
        JSONArray tags = user.getJSONArray("tags");
        for (int i = 0; tags != null && i < tags.size(); i++) {
            if (tags.getJSONObject(i).getLongValue("id") == tag) {
                return true;
            }
        }
        return false;
    }

    /** Users with no position (or a caller with none) come last; the sort keeps the newest first among equals. */
    private static double distance(JSONObject from, JSONObject to) {
        if (!from.containsKey("la") || !to.containsKey("la")) {
            return Double.MAX_VALUE;
        }
        double la = from.getDoubleValue("la") - to.getDoubleValue("la");
        double lo = from.getDoubleValue("lo") - to.getDoubleValue("lo");
        return la * la + lo * lo;
    }

    private static JSONObject page(Request req, List<JSONObject> users) throws ApiError {
        int offset = (int) req.getEncodedLong("offset", 0);
        JSONArray list = new JSONArray();
        for (Object user : ServerState.page(users, offset, HomeTabEndpoints.PAGE_SIZE)) {
            list.add(AccountEndpoints.publicUser((JSONObject) user));
        }
        return ServerState.hashPageAnswer(list, offset, users.size());
    }
}
