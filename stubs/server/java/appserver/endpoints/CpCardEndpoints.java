package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the app-server stand-in (see ApiServer): the own card (ProfileEditPage, the home header's
 * "my card" entry), as RecordApi reads and sends it.
 *
 * /apps/social/getCpInfo.php: the session user's card: cpCoverUrl, cpVideoUrl, cpSoundUrl and its
 * review state cpStatus (0 none, 2 sent and waiting for review; approving is the operator's act).
 *
 * /apps/social/setCpInfo.php: step 1 answers an upload token for the cover picture (upload.php);
 * step 2 keeps the uploaded "coverUrl" (and "videoUrl") as the card's and puts it under review;
 * step 3 keeps the card's "open" switch as cpOpen.
 */
public class CpCardEndpoints implements ApiServer.Endpoints {

    static final int REVIEW_PENDING = 2;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/getCpInfo.php", req -> card(req.sessionUser()));
        server.route("/apps/social/setCpInfo.php", req -> {
            JSONObject user = req.sessionUser();
            int step = req.getInt("step", 1);
            if (step == 1) {
                return MiscEndpoints.uploadToken(req, 0L);
            }
            if (step == 3) {
                user.put("cpOpen", req.getInt("open", 0));
                return null;
            }
            if (!req.has("coverUrl") && !req.has("videoUrl")) {
                throw new ApiError(ApiServer.BAD_PARAM, "missing coverUrl");
            }
            if (req.has("coverUrl")) {
                user.put("cpCoverUrl", req.get("coverUrl"));
            }
            if (req.has("videoUrl")) {
                user.put("cpVideoUrl", req.get("videoUrl"));
            }
            user.put("cpStatus", REVIEW_PENDING);
            server.log("card cover of " + user.getLongValue("uid") + " sent for review");
            return card(user);
        });
    }

    private static JSONObject card(JSONObject user) {
        JSONObject card = new JSONObject(true);
        card.put("cpCoverUrl", user.getString("cpCoverUrl"));
        card.put("cpVideoUrl", user.getString("cpVideoUrl"));
        card.put("cpSoundUrl", user.getString("cpSoundUrl"));
        card.put("cpStatus", user.getIntValue("cpStatus"));
        return card;
    }
}
