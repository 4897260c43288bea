// Part of the app-server stand-in: the user's reported position.
package appserver.endpoints;

import appserver.ApiServer;
import com.alibaba.fastjson.JSONObject;

/**
 * A position report (/apps/social/userLbsChange.php: la, lo, udid) is kept on the session's user
 * as "la" and "lo", with "lbsAt", when it was sent (seconds since 1970).
 */
public class LocationEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/userLbsChange.php", req -> {
            JSONObject user = req.sessionUser();
            user.put("la", Double.parseDouble(req.require("la")));
            user.put("lo", Double.parseDouble(req.require("lo")));
            user.put("lbsAt", System.currentTimeMillis() / 1000);
            return null;
        });
    }
}
