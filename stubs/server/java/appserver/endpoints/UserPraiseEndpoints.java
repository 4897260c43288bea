package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): praising a user (the profile page's praise
 * button): key is the praised user, status 1 praises and 0 takes it back. The praisers stand in
 * the ServerState list "praiseMe:<uid>" (the model "praiseMe" of getRelationUserList.php), and the
 * user record's praiseNum is their count.
 */
public class UserPraiseEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        ServerState state = server.state;
        server.route("/apps/user/setPraise.php", req -> {
            long me = req.sessionUser().getLongValue("uid");
            long to = req.getEncodedLong("key", 0L);
            JSONObject user = state.user(to);
            if (user == null || to == me) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such user");
            }
            List<JSONObject> praisers = state.list("praiseMe:" + to);
            synchronized (praisers) {
                praisers.removeIf(e -> e.getLongValue("uid") == me);
                if (req.getInt("status", 1) == 1) {
                    JSONObject e = new JSONObject(true);
                    e.put("uid", me);
                    e.put("at", System.currentTimeMillis() / 1000L);
                    e.put("updateAt", e.getLongValue("at"));
                    praisers.add(e);
                }
                user.put("praiseNum", praisers.size());
            }
            JSONObject result = new JSONObject(true);
            result.put("toUid", to);
            result.put("praiseNum", user.getIntValue("praiseNum"));
            return result;
        });
    }
}
