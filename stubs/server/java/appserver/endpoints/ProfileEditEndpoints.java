package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the app-server stand-in (see ApiServer): the own profile's edits,
 * /apps/user/setInfo.php. Each request names one or more fields (nickName, birthday, height,
 * weight, revenue, emotionState, trystState, edu, userSign, hobby, remark, areaId, occuId,
 * occuName, tags, talkTags, carInfo, bust, sexCup, beeCome: the privacy switch, disturb: the
 * notification switch); each is kept on the user's record (hobby as a list of one text), which the
 * user-info requests hand back. A nickname must hold 1 to {@link #NICK_MAX} characters.
 * The voice intro, /apps/user/setSignSound.php: step 1 answers an upload token; step 2 names the
 * uploaded file in mediaSign (Codec-encoded "uid@fileId") and keeps it with its duration as the
 * user's "signMedia" {url, duration, size, fileType}.
 */
public class ProfileEditEndpoints implements ApiServer.Endpoints {

    static final int NICK_MAX = 15;

    static final String[] TEXT_FIELDS = {"birthday", "userSign", "remark", "occuName",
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
                    throw new ApiError(ApiServer.BAD_PARAM, "Nickname must hold 1 to " + NICK_MAX + " characters");
                }
                self.put("nickName", nick);
            }
            for (String key : TEXT_FIELDS) {
                if (req.has(key)) {
                    self.put(key, req.get(key));
                }
            }
            // hobby is kept as the list of texts the app reads back (UserDetail.getPics)
            if (req.has("hobby")) {
                self.put("hobby", new com.alibaba.fastjson.JSONArray(java.util.Collections.singletonList(req.get("hobby"))));
            }
            // tags and talkTags name catalogue tag ids ("12,40"); they are kept as the tag records
            // the user info answers (see TagEndpoints)
            if (req.has("tags")) {
                self.put("tags", TagEndpoints.resolve(server, "user", req.get("tags")));
                req.msg = "Your tags are saved";
            }
            if (req.has("talkTags")) {
                self.put("talkTags", TagEndpoints.resolve(server, "talk", req.get("talkTags")));
                req.msg = "Your call tags are saved";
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
        server.route("/apps/user/setSignSound.php", req -> {
            JSONObject self = req.sessionUser();
            if (req.getInt("step", 1) == 1) {
                return MiscEndpoints.uploadToken(req, 0L);
            }
            String[] sign = appserver.ServerCodec.decode(req.require("mediaSign")).split("@");
            for (JSONObject file : req.server.state.list("files")) {
                if (sign.length == 2 && file.getString("fileId").equals(sign[1]) && file.getLongValue("uid") == req.uid()) {
                    JSONObject clip = new JSONObject(true);
                    clip.put("url", file.getString("url"));
                    clip.put("duration", Long.parseLong(req.get("duration", "0")));
                    clip.put("size", file.getLongValue("size"));
                    clip.put("fileType", file.getString("type"));
                    self.put("signMedia", clip);
                    req.msg = "Your voice intro is saved";
                    return AccountEndpoints.publicUser(self);
                }
            }
            throw new ApiError(ApiServer.NOT_FOUND, "no such file");
        });
    }
}
