// Part of the app-server stand-in: the chat settings of the chat part (issue 11).
package appserver.endpoints;

import appserver.ApiServer;
import com.alibaba.fastjson.JSONObject;

/**
 * /apps/user/setChatTalkInfo.php (ApiRequests, from a ChatTalkSetting): keeps the call and chat
 * charge settings that the request carries (voiceOnline, voiceMoney, videoOnline, videoMoney,
 * chatCharge; a setting the app leaves out keeps its value) on the session user under
 * "chatTalk", and answers them all. A negative value is refused.
 */
public class ChatEndpoints implements ApiServer.Endpoints {

    static final String[] SETTINGS = {"voiceOnline", "voiceMoney", "videoOnline", "videoMoney", "chatCharge"};

    @Override
    public void register(ApiServer server) {
        server.route("/apps/user/setChatTalkInfo.php", req -> {
            JSONObject user = req.sessionUser();
            JSONObject talk = user.getJSONObject("chatTalk");
            if (talk == null) {
                talk = new JSONObject(true);
                for (String key : SETTINGS) {
                    talk.put(key, 0);
                }
            }
            JSONObject changed = new JSONObject(true);
            for (String key : SETTINGS) {
                if (req.has(key)) {
                    int value = req.getInt(key, 0);
                    if (value < 0) {
                        throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "bad " + key);
                    }
                    changed.put(key, value);
                }
            }
            talk.putAll(changed);
            user.put("chatTalk", talk);
            req.server.log("chat settings of " + user.getLongValue("uid") + ": " + talk);
            return talk;
        });
    }
}
