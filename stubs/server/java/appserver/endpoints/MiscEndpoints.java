// Part of the app-server stand-in: upload tokens and the file upload they allow.
package appserver.endpoints;

import appserver.ApiServer;
import appserver.ServerCodec;
import appserver.ServerState;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Upload token (/apps/core/imgIdentify.php, source): answers what the app's
 * EntityParser.fillAuthParams reads, {id, server, token, maxTime}: server is this server's upload
 * address, token is good for maxTime seconds and for the user it was given to. Tokens are kept in
 * the list "uploadTokens".
 *
 * Upload (/apps/core/upload.php, token and the file as upFile or upFile[]): refused without a valid
 * token of the session user or without a file; otherwise the file is kept, served at its url
 * (/files/fileId.type) and answered as {fileId, folderId (the token's id), url, original, fileName,
 * type, size}, the fields EntityParser.fillFileInfo reads. Files are kept in the list "files".
 *
 * Third-party sign-in (/apps/user/thirdPartyLogin.php: mothod oaqq or oawx, oaType, openId, unionId,
 * valCode): the sign-in service's own check is not rebuilt; WeChat sends only its code, which stands
 * for the openId here. An openId bound to a user in the list "oauthAccounts" ({method, openId, uid})
 * logs that user in ({uid, token, imToken, bindPhone, regStep}); any other answers uid 0 with the
 * openId and unionId, which the app takes to its third-party registration.
 *
 * Invitation binding (/apps/core/userBindSpread.php, key: the inviting user's id): the session user
 * is bound once to an existing other user ("spreadBy" on the user, and the list "spreads").
 *
 * Gifts a user received (/apps/gift/getUserGiveGift.php, key: the user's id): the gifts sent to that
 * user (the list "sentGifts" that the gift sending keeps), one entry per gift with its record from
 * the list "gifts" as giftInfo (in the fields of the gift list) and the number received as piece,
 * newest gift first.
 */
public class MiscEndpoints implements ApiServer.Endpoints {

    static final int MAX_TIME = 7200;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/core/imgIdentify.php", req -> uploadToken(req, req.getEncodedLong("source", 0L)));
        server.route("/apps/core/upload.php", req -> {
            long uid = req.uid();
            JSONObject token = findToken(req.server, req.get("token", ""), uid);
            if (token == null) {
                throw new ApiServer.ApiError(100010, "upload token not valid");
            }
            byte[] data = null;
            for (Map.Entry<String, byte[]> f : req.files().entrySet()) {
                if (f.getKey().startsWith("upFile")) {
                    data = f.getValue();
                    break;
                }
            }
            if (data == null || data.length == 0) {
                throw new ApiServer.ApiError(100011, "no file");
            }
            long fileId = req.server.state.nextId();
            String type = typeOf(data);
            String url = "http://" + req.server.hostAndPort() + "/files/" + fileId + "." + type;
            final byte[] body = data;
            final String contentType = contentTypeOf(type);
            req.server.open("/files/" + fileId + "." + type, r -> new ApiServer.Page(contentType, body));
            JSONObject file = new JSONObject(true);
            file.put("fileId", fileId);
            file.put("folderId", token.getLongValue("id"));
            file.put("url", url);
            file.put("original", url);
            file.put("fileName", fileId + "." + type);
            file.put("type", type);
            file.put("size", data.length);
            JSONObject kept = new JSONObject(true);
            kept.putAll(file);
            kept.put("uid", uid);
            req.server.state.list("files").add(kept);
            req.server.log("upload " + file.getString("fileName") + " " + data.length + " bytes by " + uid);
            return file;
        });
        server.open("/apps/user/thirdPartyLogin.php", MiscEndpoints::thirdPartyLogin);
        server.route("/apps/gift/getUserGiveGift.php", MiscEndpoints::receivedGifts);
        server.route("/apps/core/userBindSpread.php", req -> {
            JSONObject self = req.sessionUser();
            long by = req.getEncodedLong("key", 0L);
            JSONObject inviter = by > 0 ? req.server.state.user(by) : null;
            if (inviter == null) {
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "No user has this invitation code");
            }
            if (by == self.getLongValue("uid")) {
                throw new ApiServer.ApiError(100014, "This is your own invitation code");
            }
            if (self.containsKey("spreadBy")) {
                throw new ApiServer.ApiError(100015, "You have already entered an invitation code");
            }
            self.put("spreadBy", by);
            JSONObject spread = new JSONObject(true);
            spread.put("uid", self.getLongValue("uid"));
            spread.put("by", by);
            req.server.state.list("spreads").add(spread);
            req.server.log("user " + self.getLongValue("uid") + " bound to " + by);
            return null;
        });
    }

    private static Object receivedGifts(ApiServer.Request req) throws ApiServer.ApiError {
        long uid = req.getEncodedLong("key", 0L);
        ServerState state = req.server.state;
        if (state.user(uid) == null) {
            throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such user");
        }
        Map<Long, JSONObject> byGift = new java.util.LinkedHashMap<>();
        List<JSONObject> sent = new ArrayList<>(state.list("sentGifts"));
        Collections.reverse(sent);
        for (JSONObject s : sent) {
            if (s.getLongValue("toUid") != uid) {
                continue;
            }
            JSONObject entry = byGift.get(s.getLongValue("giftId"));
            if (entry == null) {
                JSONObject gift = ServerState.find(state.list("gifts"), s.getLongValue("giftId"));
                if (gift == null) {
                    continue;
                }
                entry = new JSONObject(true);
                entry.put("giftInfo", PaymentEndpoints.giftInfo(gift));
                entry.put("piece", 0);
                entry.put("createAt", s.getLongValue("createAt"));
                byGift.put(s.getLongValue("giftId"), entry);
            }
            entry.put("piece", entry.getIntValue("piece") + Math.max(1, s.getIntValue("count")));
        }
        JSONObject out = new JSONObject(true);
        out.put("list", new JSONArray(new ArrayList<Object>(byGift.values())));
        return out;
    }

    private static Object thirdPartyLogin(ApiServer.Request req) throws ApiServer.ApiError {
        String method = req.get("mothod", "");
        String openId = ServerCodec.decode(req.get("openId", ""));
        String unionId = ServerCodec.decode(req.get("unionId", ""));
        String code = ServerCodec.decode(req.get("valCode", ""));
        if (!"oaqq".equals(method) && !"oawx".equals(method)) {
            throw new ApiServer.ApiError(100012, "unknown sign-in service");
        }
        if (openId.isEmpty()) {
            openId = code;
        }
        if (openId.isEmpty()) {
            throw new ApiServer.ApiError(100013, "sign-in was not granted");
        }
        ServerState state = req.server.state;
        JSONObject result = new JSONObject(true);
        for (JSONObject bound : state.list("oauthAccounts")) {
            if (method.equals(bound.getString("method")) && openId.equals(bound.getString("openId"))) {
                JSONObject user = state.user(bound.getLongValue("uid"));
                if (user != null) {
                    result = AccountEndpoints.loginResult(state, user, req);
                    result.put("bindPhone", user.getString("phone") == null ? "" : user.getString("phone"));
                    return result;
                }
            }
        }
        req.server.log("third-party sign-in " + method + " " + openId + " has no account");
        result.put("uid", 0);
        result.put("openId", openId);
        result.put("unionId", unionId);
        return result;
    }

    /**
     * A new upload token for the session user, as imgIdentify.php answers it; an endpoint whose first
     * step hands the app an upload token (avatar, verification photos) can answer this too.
     */
    public static JSONObject uploadToken(ApiServer.Request req, long source) throws ApiServer.ApiError {
        JSONObject token = new JSONObject(true);
        token.put("id", req.server.state.nextId());
        token.put("server", "http://" + req.server.hostAndPort() + "/apps/core/upload.php");
        token.put("token", UUID.randomUUID().toString().replace("-", ""));
        token.put("maxTime", MAX_TIME);
        JSONObject kept = new JSONObject(true);
        kept.putAll(token);
        kept.put("uid", req.uid());
        kept.put("source", source);
        kept.put("until", System.currentTimeMillis() / 1000L + MAX_TIME);
        req.server.state.list("uploadTokens").add(kept);
        return token;
    }

    private static JSONObject findToken(ApiServer server, String value, long uid) {
        long now = System.currentTimeMillis() / 1000L;
        for (JSONObject t : server.state.list("uploadTokens")) {
            if (t.getString("token").equals(value) && t.getLongValue("uid") == uid && t.getLongValue("until") > now) {
                return t;
            }
        }
        return null;
    }

    private static String typeOf(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "jpg";
        }
        if (d.length > 4 && d[0] == (byte) 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "png";
        }
        if (d.length > 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F') {
            return "wav";
        }
        if (d.length > 8 && d[4] == 'f' && d[5] == 't' && d[6] == 'y' && d[7] == 'p') {
            return "mp4";
        }
        return "dat";
    }

    private static String contentTypeOf(String type) {
        switch (type) {
            case "jpg": return "image/jpeg";
            case "png": return "image/png";
            case "wav": return "audio/wav";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }
}
