// Part of the app-server stand-in: the share configuration and share results.
package appserver.endpoints;

import appserver.ApiServer;
import com.alibaba.fastjson.JSONObject;

/**
 * Share configuration (/apps/core/getShareConfig.php) answers the texts the app's ResponseParser
 * reads for a share (url, title, content, imgUrl, sms, resume), the link pointing at this server.
 * A share result (/apps/core/shareok.php: dataId, model, status) is kept in the list "shares".
 */
public class ShareEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        server.route("/apps/core/getShareConfig.php", req -> {
            long uid = req.uid();
            JSONObject share = new JSONObject(true);
            share.put("url", "http://" + req.server.hostAndPort() + "/share?code=" + uid);
            share.put("title", "Packet");
            share.put("content", "{Gender} invites you, code {InviteCode}: {Url}");
            share.put("imgUrl", "");
            share.put("sms", "{Gender} invites you, code {InviteCode}");
            share.put("resume", "Come and chat");
            return share;
        });
        server.route("/apps/core/shareok.php", req -> {
            JSONObject item = new JSONObject(true);
            item.put("uid", req.uid());
            item.put("dataId", req.getEncodedLong("dataId", 0L));
            item.put("model", req.get("model", ""));
            item.put("status", req.get("status", ""));
            req.server.state.list("shares").add(item);
            req.server.log("share " + item.getString("model") + " " + item.getString("status"));
            return null;
        });
    }
}
