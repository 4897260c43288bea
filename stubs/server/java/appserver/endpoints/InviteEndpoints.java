// Part of the app-server stand-in: binding a new account to the user who invited it.
package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import com.alibaba.fastjson.JSONObject;

/**
 * /apps/core/userBindSpread.php: "key" (Codec-encoded) is the inviter's user id; it is kept on the
 * session's user as "inviter". An unknown inviter, the user itself or a second binding is refused.
 */
public class InviteEndpoints implements ApiServer.Endpoints {
    static final int NO_INVITER = 4301;
    static final int ALREADY_BOUND = 4302;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/core/userBindSpread.php", req -> {
            JSONObject user = req.sessionUser();
            long inviter = req.getEncodedLong("key", 0L);
            if (inviter <= 0 || server.state.user(inviter) == null || inviter == user.getLongValue("uid")) {
                throw new ApiError(NO_INVITER, "no such inviter");
            }
            if (user.containsKey("inviter")) {
                throw new ApiError(ALREADY_BOUND, "already bound to an inviter");
            }
            user.put("inviter", inviter);
            return null;
        });
    }
}
