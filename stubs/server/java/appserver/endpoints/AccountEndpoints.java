package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerCodec;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Part of the app-server stand-in (see ApiServer): verification codes, registration, login and the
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

    @Override
    public void register(ApiServer server) {
        ServerState state = server.state;

        server.open("/apps/core/getValidateCode.php", req -> {
            String phone = req.require("phone");
            String code = state.newCode(phone);
            // stand-in for the SMS gateway
            server.log("verification code for " + phone + " (" + req.get("model", "") + "): " + code);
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
                throw new ApiError(WRONG_CODE, "wrong verification code");
            }
            if (state.userByName(phone) != null) {
                throw new ApiError(PHONE_TAKEN, "this phone is already registered");
            }
            JSONObject user = state.addUser(phone, pwd);
            copyUserData(req, user);
            // a fast registration still has its profile to fill in (regStep 1)
            user.put("regStep", req.path.endsWith("fastReg.php") || !user.containsKey("nickName") ? 1 : 0);
            server.log("registered " + phone + " as " + user.getLongValue("uid"));
            return loginResult(state, user);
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
                ok = user != null && user.getString("pwd").equals(req.get("pwd"));
            }
            if (!ok) {
                throw new ApiError(WRONG_LOGIN, "wrong account or password");
            }
            return loginResult(state, user);
        });

        server.open("/apps/user/forgetPwd.php", req -> {
            String phone = req.require("phone");
            String pwd = req.require("pwd");
            JSONObject user = state.userByName(phone);
            if (user == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "this phone is not registered");
            }
            if (!state.checkCode(phone, req.get("code"))) {
                throw new ApiError(WRONG_CODE, "wrong verification code");
            }
            user.put("pwd", pwd);
            return null;
        });

        server.route("/apps/user/setFashRegInfo.php", req -> {
            JSONObject user = req.sessionUser();
            copyUserData(req, user);
            user.put("regStep", 0);
            return publicUser(user);
        });

        server.route("/apps/user/setInfo.php", req -> {
            JSONObject user = req.sessionUser();
            copyUserData(req, user);
            return publicUser(user);
        });

        ApiServer.Handler userInfo = req -> {
            JSONObject self = req.sessionUser();
            long uid = req.getEncodedLong("key", self.getLongValue("uid"));
            JSONObject user = state.user(uid);
            if (user == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such user");
            }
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

        server.open("/apps/system/about.php", req -> {
            JSONObject about = new JSONObject(true);
            about.put("name", "app server stand-in");
            about.put("users", state.users.size());
            return about;
        });
    }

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

    private static JSONObject loginResult(ServerState state, JSONObject user) {
        JSONObject result = new JSONObject(true);
        result.put("uid", user.getLongValue("uid"));
        result.put("token", state.login(user.getLongValue("uid")));
        result.put("imToken", "");
        result.put("regStep", user.getIntValue("regStep"));
        return result;
    }

    /** The user as others may see it: everything but the password. */
    static JSONObject publicUser(JSONObject user) {
        JSONObject out = new JSONObject(true);
        out.putAll(user);
        out.remove("pwd");
        return out;
    }
}
