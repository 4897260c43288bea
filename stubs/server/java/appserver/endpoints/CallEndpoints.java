package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerCodec;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): voice and video calls. A user's call
 * prices and switches (setChatTalkInfo) are kept in the user record under the names the app
 * parses (talkVoiceStatus, talkVoiceMoney, talkVideoStatus, talkVideoMoney, talkName, chatCharge).
 * A call is recorded when it is made (refused when the caller's coins, "score", do not cover one
 * minute of the callee's price), marked connected when it is picked up, and charged when it is
 * hung up: every begun minute of the connected time at the callee's price, taken from the caller's
 * coins (at most what is left) and added to the callee's earnings ("profit"). A made call carries
 * its id (callId) and the signature the callee's app checks (callSign, encoded as the app's
 * Codec.encode(value, 1): "callId|callee uid|seconds the coins cover|0"; 7200 seconds when free).
 * A user who set no prices takes calls at the app's own defaults (UserProfileDao.getExtraInfo: voice
 * 5, video 10 coins a minute, status 0), which the user's record answers and the calls charge.
 * The prices a user may choose (/apps/core/getVirtualConfig.php) are the server's own settings,
 * kept in its config "talkPrices": lists "talk_voice", "talk_video" and "chat" of
 * "charm level:coins a minute:VIP kind" choices, as the app's ResponseParser.parseVersionList reads them.
 */
public class CallEndpoints implements ApiServer.Endpoints {
    /** Refusal code: the balance does not cover a minute of the call. */
    public static final int BALANCE_SHORT = 1001;
    /** Refusal code: the callee takes no calls of this kind. */
    public static final int CALL_CLOSED = 1004;

    /** The prices and switches of a user who set none, as the app shows and offers them. */
    static void putPrices(JSONObject user) {
        user.putIfAbsent("talkVoiceStatus", 0);
        user.putIfAbsent("talkVoiceMoney", 5);
        user.putIfAbsent("talkVideoStatus", 0);
        user.putIfAbsent("talkVideoMoney", 10);
    }

    @Override
    public void register(ApiServer server) {
        JSONObject prices = new JSONObject(true);
        prices.put("talk_voice", new JSONArray(Arrays.asList("0:0:0", "1:5:0", "1:10:0", "3:20:0")));
        prices.put("talk_video", new JSONArray(Arrays.asList("0:0:0", "1:10:0", "1:20:0", "3:50:0")));
        prices.put("chat", new JSONArray(Arrays.asList("0:0:0", "1:1:0", "3:5:0")));
        server.state.config.putIfAbsent("talkPrices", prices);
        server.route("/apps/core/getVirtualConfig.php", req -> req.server.state.config.getJSONObject("talkPrices"));
        server.route("/apps/user/setChatTalkInfo.php", req -> setTalkInfo(req));
        server.route("/apps/talk/makeChatTalkCall.php", req -> makeCall(req));
        server.route("/apps/talk/makeUpChatTalkCall.php", req -> pickUp(req));
        server.route("/apps/talk/hangUpChatTalkCall.php", req -> hangUp(req));
    }

    private static JSONObject setTalkInfo(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        synchronized (user) {
            if (req.has("name")) {
                user.put("talkName", req.get("name"));
            }
            copy(req, user, "voiceOnline", "talkVoiceStatus");
            copy(req, user, "voiceMoney", "talkVoiceMoney");
            copy(req, user, "videoOnline", "talkVideoStatus");
            copy(req, user, "videoMoney", "talkVideoMoney");
            copy(req, user, "chatCharge", "chatCharge");
        }
        return null;
    }

    private static void copy(Request req, JSONObject user, String param, String field) {
        if (req.has(param)) {
            user.put(field, req.getInt(param, 0));
        }
    }

    private static JSONObject makeCall(Request req) throws ApiError {
        JSONObject caller = req.sessionUser();
        long to = req.getEncodedLong("toUid", -1);
        JSONObject callee = req.server.state.user(to);
        if (callee == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such user");
        }
        boolean video = req.getInt("callType", 1) == 2;
        callee = AccountEndpoints.publicUser(callee);
        if (callee.getIntValue(video ? "talkVideoStatus" : "talkVoiceStatus") < 0) {
            throw new ApiError(CALL_CLOSED, "the user takes no such calls");
        }
        int price = Math.max(0, callee.getIntValue(video ? "talkVideoMoney" : "talkVoiceMoney"));
        if (caller.getDoubleValue("score") < price) {
            throw new ApiError(BALANCE_SHORT, "Your balance does not cover a minute of this call");
        }
        JSONObject call = new JSONObject(true);
        long key = req.server.state.nextId();
        long seconds = price > 0 ? (long) (caller.getDoubleValue("score") / price * 60) : 7200;
        String callId = caller.getLongValue("uid") + "-" + key;
        call.put("key", key);
        call.put("callId", callId);
        call.put("callSign", Base64.getUrlEncoder().withoutPadding().encodeToString(
                (callId + "|" + to + "|" + seconds + "|0").getBytes(StandardCharsets.UTF_8)));
        call.put("from", caller.getLongValue("uid"));
        call.put("toUid", to);
        call.put("callType", video ? 2 : 1);
        call.put("method", req.getEncodedLong("method", 0));
        call.put("price", price);
        call.put("state", "calling");
        call.put("createdAt", System.currentTimeMillis());
        req.server.state.list("calls").add(call);
        return call;
    }

    private static JSONObject call(Request req) throws ApiError {
        long key = req.getEncodedLong("key", -1);
        List<JSONObject> calls = req.server.state.list("calls");
        synchronized (calls) {
            for (JSONObject c : calls) {
                if (c.getLongValue("key") == key) {
                    long uid = req.uid();
                    if (c.getLongValue("from") != uid && c.getLongValue("toUid") != uid) {
                        break;
                    }
                    if (req.has("callId")) {
                        c.put("callId", ServerCodec.decode(req.get("callId")));
                    }
                    return c;
                }
            }
        }
        throw new ApiError(ApiServer.NOT_FOUND, "no such call");
    }

    private static JSONObject pickUp(Request req) throws ApiError {
        JSONObject call = call(req);
        synchronized (call) {
            if ("calling".equals(call.getString("state"))) {
                call.put("state", "connected");
                call.put("connectedAt", System.currentTimeMillis());
            }
        }
        return call;
    }

    private static JSONObject hangUp(Request req) throws ApiError {
        JSONObject call = call(req);
        synchronized (call) {
            if ("ended".equals(call.getString("state"))) {
                return call;
            }
            long minutes = 0;
            if ("connected".equals(call.getString("state"))) {
                long millis = System.currentTimeMillis() - call.getLongValue("connectedAt");
                minutes = Math.max(1, (millis + 59999) / 60000);
            }
            JSONObject caller = req.server.state.user(call.getLongValue("from"));
            JSONObject callee = req.server.state.user(call.getLongValue("toUid"));
            double charge;
            synchronized (caller) {
                double score = caller.getDoubleValue("score");
                charge = Math.min(score, minutes * call.getDoubleValue("price"));
                caller.put("score", score - charge);
            }
            synchronized (callee) {
                callee.put("profit", callee.getDoubleValue("profit") + charge);
            }
            call.put("state", "ended");
            call.put("hangUpType", req.getInt("hangUpType", 0));
            call.put("minutes", minutes);
            call.put("charge", charge);
            call.put("score", caller.getDoubleValue("score"));
        }
        return call;
    }
}
