package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerCodec;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Part of the app-server stand-in (see ApiServer): image codes, verification codes, registration, login and the
 * session, the user's own data, and the config, upgrade, shield and about answers.
 */
public class AccountEndpoints implements ApiServer.Endpoints {

    /** Code checkUserReg answers for a phone that is already registered (ApiResponse.isSpecialCode). */
    static final int PHONE_TAKEN = 52;
    static final int WRONG_LOGIN = 401;
    static final int WRONG_CODE = 402;

    /** Request parameters that are not user data. */
    private static final Set<String> NOT_USER_DATA = new HashSet<>(Arrays.asList(
            "sign", "stemp", "wapSid", "pwd", "uid", "phone", "key", "udid", "imei", "imsi", "mac", "token"));

    /** Image codes given out and not answered right yet, by phone or session user id. */
    private final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(ApiServer server) {
        ServerState state = server.state;

        // the image code (captcha) asked for before a code is sent: a PNG, its code kept for the
        // phone (key) or else the session's user, and written to the log
        server.open("/apps/core/getImageIdentifyCode.php", req -> {
            String code = String.format("%04d", random.nextInt(10000));
            String owner = req.has("key") ? req.get("key") : sessionKey(req);
            imageCodes.put(owner, code);
            server.log("image code for " + owner + ": " + code);
            return new ApiServer.Page("image/png", png(code, req.getInt("width", 92), req.getInt("height", 40)));
        });

        server.open("/apps/core/getValidateCode.php", req -> {
            String phone = req.require("phone");
            if (req.has("code")) {
                // a picture's code holds until it is answered right or a new picture replaces it
                String owner = imageCodes.containsKey(phone) ? phone : sessionKey(req);
                String expected = imageCodes.get(owner);
                if (expected == null || !expected.equalsIgnoreCase(req.get("code").trim())) {
                    throw new ApiError(WRONG_CODE, "Wrong image code");
                }
                imageCodes.remove(owner);
            }
            String code = state.newCode(phone);
            // stand-in for the SMS gateway
            server.log("verification code for " + phone + " (" + req.get("model", "") + "): " + code);
            req.msg = "A verification code was sent to " + phone;
            return null;
        });

        server.open("/apps/user/checkUserReg.php", req -> {
            if (state.userByName(req.require("phone")) != null) {
                throw new ApiError(PHONE_TAKEN, "this phone is already registered");
            }
            return null;
        });

        ApiServer.Handler register = req -> {
            String phone = req.require("phone");
            String pwd = req.require("pwd");
            if (!state.checkCode(phone, req.get("code"))) {
                throw new ApiError(WRONG_CODE, "Wrong verification code");
            }
            if (state.userByName(phone) != null) {
                throw new ApiError(PHONE_TAKEN, "this phone is already registered");
            }
            JSONObject user = state.addUser(phone, pwd);
            copyUserData(req, user);
            // a fast registration still has its profile to fill in (regStep 1)
            user.put("regStep", req.path.endsWith("fastReg.php") || !user.containsKey("nickName") ? 1 : 0);
            // a third-party sign-in that led here ({openId, mothod}) is linked to the new account
            if (req.has("thirdAuth")) {
                JSONObject auth = JSONObject.parseObject(req.get("thirdAuth"));
                JSONObject bound = new JSONObject(true);
                bound.put("method", auth.getString("mothod"));
                bound.put("openId", auth.getString("openId"));
                bound.put("uid", user.getLongValue("uid"));
                state.list("oauthAccounts").add(bound);
            }
            server.log("registered " + phone + " as " + user.getLongValue("uid"));
            return loginResult(state, user, req);
        };
        server.open("/apps/user/register.php", register);
        server.open("/apps/user/fastReg.php", register);

        server.open("/apps/user/login.php", req -> {
            String name = req.require("name");
            JSONObject user = state.userByName(name);
            boolean ok;
            if ("code".equals(req.get("cmdModel"))) {
                ok = user != null && state.checkCode(name, ServerCodec.decode(req.get("pwd")));
            } else {
                // the password, or the authToken a code or third-party sign-in gave, which the app keeps and sends back as pwd
                ok = user != null && (user.getString("pwd").equals(req.get("pwd"))
                        || authToken(state, user.getLongValue("uid")).equals(ServerCodec.decode(req.get("pwd"))));
            }
            if (!ok) {
                throw new ApiError(WRONG_LOGIN, "code".equals(req.get("cmdModel")) ? "The verification code is wrong" : "Wrong account or password");
            }
            return loginResult(state, user, req);
        });

        server.open("/apps/user/forgetPwd.php", req -> {
            String phone = req.require("phone");
            String pwd = req.require("pwd");
            JSONObject user = state.userByName(phone);
            if (user == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "this phone is not registered");
            }
            if (!state.checkCode(phone, req.get("code"))) {
                throw new ApiError(WRONG_CODE, "Wrong verification code");
            }
            user.put("pwd", pwd);
            req.msg = "Your password is reset: log in with the new one";
            return null;
        });

        // the profile step after registering: step 1 hands out the upload token for the avatar,
        // step 2 brings the fields and the uploaded avatar's url
        server.route("/apps/user/setFashRegInfo.php", req -> {
            JSONObject user = req.sessionUser();
            if (req.getInt("step", 2) == 1) {
                return MiscEndpoints.uploadToken(req, 0L);
            }
            copyUserData(req, user);
            if (req.has("headerUrl")) {
                user.put("avatarUrl", req.get("headerUrl"));
                user.put("headerUrl", req.get("headerUrl"));
            }
            user.put("regStep", 0);
            return publicUser(user);
        });

        ApiServer.Handler userInfo = req -> {
            JSONObject self = req.sessionUser();
            long uid = req.getEncodedLong("key", self.getLongValue("uid"));
            JSONObject user = state.user(uid);
            if (user == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such user");
            }
            ProfileEndpoints.recordVisit(state, self, user);
            JSONObject result = publicUser(user);
            result.put("userInfo", publicUser(user));
            return result;
        };
        server.route("/apps/user/getBaseInfo.php", userInfo);
        server.route("/apps/user/getUserBaseInfo.php", userInfo);
        server.route("/apps/user/getInfoDetails.php", userInfo);

        server.open("/apps/core/main.php", req -> config(state));
        server.open("/api/getconfig.php", req -> config(state));
        server.open("/apps/core/upgrate.php", req -> config(state));

        // the vendor token arrives at start too, before any login: kept only for a session's user
        server.open("/apps/core/updatePushInfo.php", req -> {
            JSONObject user = req.userOrNull();
            if (user != null) {
                user.put("pushToken", req.require("token"));
                user.put("pushType", req.getInt("pushType", 0));
            }
            return null;
        });

        server.open("/apps/core/debugBack.php", req -> {
            server.log("debug report: " + req.get("body", ""));
            return null;
        });

        // the about page: the contact settings kept in config "about" (company, weixin, qq, t_sina),
        // and the upgrade offer as upgrate.php answers it
        server.open("/apps/system/about.php", req -> {
            JSONObject about = new JSONObject(true);
            about.put("name", "app server stand-in");
            about.put("users", state.users.size());
            JSONObject contacts = state.config.getJSONObject("about");
            if (contacts != null) {
                about.putAll(contacts);
            }
            about.put("upgrate", SettingsEndpoints.upgrade(req));
            return about;
        });
        // the contact page (ApiRequests.getContactUrl, the about settings' contact row): the same
        // contacts as a web page
        server.open("/webs/my/contact.php", req -> {
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/><title>Contact us</title></head><body>");
            JSONObject contacts = state.config.getJSONObject("about");
            for (String key : contacts == null ? new HashSet<String>() : contacts.keySet()) {
                html.append("<p>").append(key).append(": ").append(contacts.getString(key)).append("</p>");
            }
            return new ApiServer.Page("text/html; charset=utf-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /** Where an image code asked for without a phone is kept: the session user's id. */
    private static String sessionKey(Request req) {
        JSONObject user = req.userOrNull();
        return user != null ? String.valueOf(user.getLongValue("uid")) : "";
    }

    /** The code drawn as seven-segment digits, dark on light. */
    static byte[] png(String code, int width, int height) {
        int w = Math.max(40, Math.min(width, 400));
        int h = Math.max(20, Math.min(height, 200));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x222266));
        int cw = w / code.length();
        int t = Math.max(2, h / 12);
        int dw = cw * 3 / 5;
        int dh = (h - 4 * t) / 2;
        for (int i = 0; i < code.length(); i++) {
            int x = i * cw + cw / 5;
            int y = 2 * t;
            int segments = SEGMENTS[code.charAt(i) - '0'];
            int[][] rects = {
                {x, y, dw, t}, {x + dw - t, y, t, dh}, {x + dw - t, y + dh, t, dh}, {x, y + 2 * dh - t, dw, t},
                {x, y + dh, t, dh}, {x, y, t, dh}, {x, y + dh - t / 2, dw, t}};
            for (int s = 0; s < 7; s++) {
                if ((segments & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Segments a..g (bits 0..6) lit for each digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static JSONObject config(ServerState state) {
        return (JSONObject) state.config.clone();
    }

    private static void copyUserData(Request req, JSONObject user) {
        for (String key : new String[] {"nickName", "sex", "birthday", "areaId", "invUid", "talkTags", "tags",
                "carInfo", "occupationName", "occupationId", "disturb", "beeCome", "bust", "cup", "field",
                "value", "text", "height", "weight", "revenue", "emotionState", "trystState", "edu", "userSign",
                "hobby", "remark", "occuId", "occuName", "sexCup"}) {
            if (req.has(key) && !NOT_USER_DATA.contains(key)) {
                user.put(key, req.get(key));
            }
        }
    }

    static JSONObject loginResult(ServerState state, JSONObject user, Request req) {
        JSONObject result = new JSONObject(true);
        result.put("uid", user.getLongValue("uid"));
        String token = state.login(user.getLongValue("uid"), req.get("udid"));
        result.put("token", token);
        // the IM token, which the app reads with Codec.decode(Codec.deriveKey(token), imToken, 1)
        result.put("imToken", imToken(token, "im" + user.getLongValue("uid")));
        result.put("regStep", user.getIntValue("regStep"));
        result.put("authToken", authToken(state, user.getLongValue("uid")));
        return result;
    }

    /** The user's sign-in secret that login answers carry as "authToken", made at the first login and kept in the list "authTokens". */
    static String authToken(ServerState state, long uid) {
        java.util.List<JSONObject> tokens = state.list("authTokens");
        synchronized (tokens) {
            JSONObject kept = ServerState.find(tokens, uid);
            if (kept == null) {
                kept = new JSONObject(true);
                kept.put("id", uid);
                kept.put("authToken", java.util.UUID.randomUUID().toString().replace("-", ""));
                tokens.add(kept);
            }
            return kept.getString("authToken");
        }
    }

    private static String imToken(String token, String value) {
        byte[] bytes = value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] key;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(token.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            key = hex.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= key[i % key.length];
        }
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * The user as others may see it: everything but the password, with the "age" in years that its
     * birthday gives and its position also as "latitude" and "longitude" (UserParser's names).
     */
    static JSONObject publicUser(JSONObject user) {
        JSONObject out = new JSONObject(true);
        out.putAll(user);
        out.remove("pwd");
        if (user.containsKey("la")) {
            out.put("latitude", user.get("la"));
            out.put("longitude", user.get("lo"));
        }
        int age = HomeTabEndpoints.age(user.getString("birthday"));
        if (age >= 0) {
            out.put("age", age);
        }
        CallEndpoints.putPrices(out);
        return out;
    }
}
