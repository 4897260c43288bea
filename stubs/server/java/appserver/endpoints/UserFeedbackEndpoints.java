// Part of the app-server stand-in: the feedback form with pictures (ui.publish.PublishPage).
package appserver.endpoints;

import appserver.ApiServer;
import com.alibaba.fastjson.JSONObject;

/**
 * Feedback with pictures (/apps/core/userFreeBack.php): step 1 (with pictures) or 3 (text only)
 * keeps {id, uid, type, content, phone, qq, weixin, contact} in the list "userFeedback"; step 1 also
 * answers an upload token as mediaResult, and step 2 adds the uploaded pictures' mediaList to the
 * feedback with that id.
 */
public class UserFeedbackEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        server.route("/apps/core/userFreeBack.php", req -> {
            JSONObject result = new JSONObject(true);
            if (req.getInt("step", 3) == 2) {
                long id = req.getEncodedLong("id", 0L);
                for (JSONObject kept : req.server.state.list("userFeedback")) {
                    if (kept.getLongValue("id") == id) {
                        kept.put("mediaList", req.require("mediaList"));
                        result.put("id", id);
                        return result;
                    }
                }
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such feedback");
            }
            String content = req.get("phone", "").trim();
            if (content.isEmpty() && req.getInt("step", 3) == 3) {
                throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "missing content");
            }
            JSONObject item = new JSONObject(true);
            item.put("id", req.server.state.nextId());
            item.put("uid", req.uid());
            item.put("type", req.get("type", ""));
            item.put("content", content);
            item.put("contact", req.get("content", ""));
            item.put("qq", req.get("qq", ""));
            item.put("weixin", req.get("weixin", ""));
            item.put("mediaList", "");
            req.server.state.list("userFeedback").add(item);
            result.put("id", item.getLongValue("id"));
            if (req.getInt("step", 3) == 1) {
                result.put("mediaResult", MiscEndpoints.uploadToken(req, 0L));
            }
            return result;
        });
    }
}
