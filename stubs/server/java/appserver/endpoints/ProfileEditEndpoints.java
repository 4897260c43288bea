package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the app-server stand-in (see ApiServer): the own profile's edits,
 * /apps/user/setInfo.php. Each request names one or more fields (nickName, birthday, height,
 * weight, revenue, emotionState, trystState, edu, userSign, hobby, remark, areaId, occuId,
 * occuName, tags, talkTags, carInfo, bust, sexCup, beeCome: the privacy switch, disturb: the
 * notification switch); each is kept on the user's record, which the
 * user-info requests hand back. A nickname must hold 1 to {@link #NICK_MAX} characters.
 */
public class ProfileEditEndpoints implements ApiServer.Endpoints {

    static final int NICK_MAX = 15;

    static final String[] TEXT_FIELDS = {"birthday", "userSign", "hobby", "remark", "occuName",
            "carInfo", "sexCup"};
    static final String[] NUMBER_FIELDS = {"height", "weight", "revenue", "emotionState", "trystState", "edu",
            "areaId", "occuId", "bust", "beeCome", "disturb"};

    @Override
    public void register(ApiServer server) {
        server.route("/apps/user/setInfo.php", req -> {
            JSONObject self = req.sessionUser();
            if (req.has("nickName")) {
                String nick = req.get("nickName").trim();
                if (nick.isEmpty() || nick.codePointCount(0, nick.length()) > NICK_MAX) {
                    throw new ApiError(ApiServer.BAD_PARAM, "nickname must hold 1 to " + NICK_MAX + " characters");
                }
                self.put("nickName", nick);
            }
            for (String key : TEXT_FIELDS) {
                if (req.has(key)) {
                    self.put(key, req.get(key));
                }
            }
            // tags and talkTags name catalogue tag ids ("12,40"); they are kept as the tag records
            // the user info answers (see TagEndpoints)
            if (req.has("tags")) {
                self.put("tags", TagEndpoints.resolve(server, "user", req.get("tags")));
            }
            if (req.has("talkTags")) {
                self.put("talkTags", TagEndpoints.resolve(server, "talk", req.get("talkTags")));
            }
            for (String key : NUMBER_FIELDS) {
                if (req.has(key)) {
                    try {
                        self.put(key, Long.parseLong(req.get(key).trim()));
                    } catch (NumberFormatException e) {
                        throw new ApiError(ApiServer.BAD_PARAM, "bad " + key);
                    }
                }
            }
            return AccountEndpoints.publicUser(self);
        });
    }
}
