package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerCodec;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the app-server stand-in (see ApiServer): account security, the paths of ApiRequests'
 * updatePassword (setPwd.php), updateBind (setBind.php: the phone, or with model accountpwd the pay
 * password), setIdCardAuth / setRealUserAuth (identity
 * verification, setSaftIDCardAuth.php / setSaftRealUserAuth.php) and requestUserSafeAuth
 * (getUserSafeAuth.php, the status the security pages show), and setAliAuthReceivable
 * (setSaftAliAuthReceivable.php: the Alipay account withdrawals go to, kept once the identity is
 * verified). Passwords are kept and compared in the
 * form the app sends them (ServerCodec). It also answers getInfoDetails.php (registered after
 * AccountEndpoints' answer, which it extends): the own account's details carry its security state
 * under the names UserInfoParser.parseVerification reads (idCardStatus, phoneStatus, bindPhone,
 * moneyCipherStatus; aliAuthStatus with the account as aliAuthCode and the verified name as
 * fullName), at
 * the top and as userInfo.saftAuthInfo.
 */
public class AccountSecurityEndpoints implements ApiServer.Endpoints {

    /** Identity verification states as the app reads them: none, and sent and waiting for review (1 is verified). */
    static final int AUTH_NONE = 0;
    static final int AUTH_PENDING = 2;

    @Override
    public void register(ApiServer server) {
        ServerState state = server.state;

        // updatePassword: a change with the old password, or a reset with a code sent to the phone.
        // Both answer a new session: token and imToken, as a login does.
        server.open("/apps/user/setPwd.php", req -> {
            JSONObject user = account(state, req);
            String pwd = req.require("pwd");
            if (req.has("code") && !req.get("code").isEmpty()) {
                if (!state.checkCode(user.getString("phone"), req.get("code"))) {
                    throw new ApiError(AccountEndpoints.WRONG_CODE, "Wrong verification code");
                }
            } else if (!user.getString("pwd").equals(req.get("oldPwd"))) {
                throw new ApiError(AccountEndpoints.WRONG_LOGIN, "wrong password");
            }
            user.put("pwd", pwd);
            server.log("password set for " + user.getLongValue("uid"));
            req.msg = "Your new login password is set";
            // the session the account goes on with (RegisterView and PasswordResetPage2 read it)
            return AccountEndpoints.loginResult(state, user, req);
        });

        // updateBind: binds (or changes) the phone with the pay password and a code sent to the new number or the bound one.
        server.open("/apps/user/setBind.php", req -> {
            JSONObject user = account(state, req);
            if ("accountpwd".equals(req.get("model", ""))) {
                // the pay password (PasswordResetPage): the login password and a code sent to the
                // bound phone; bindValue is the new pay password
                if (!ServerCodec.decode(user.getString("pwd")).equals(ServerCodec.decode(req.get("pwd")))) {
                    throw new ApiError(AccountEndpoints.WRONG_LOGIN, "wrong password");
                }
                if (!state.checkCode(user.getString("phone"), req.get("code"))) {
                    throw new ApiError(AccountEndpoints.WRONG_CODE, "Wrong verification code");
                }
                user.put("payPwd", req.require("bindValue"));
                server.log("pay password set for " + user.getLongValue("uid"));
                req.msg = "Your pay password is set";
                return null;
            }
            String phone = ServerCodec.decode(req.require("bindValue"));
            // PhoneBindPage's pwd is the pay password
            checkPayPassword(user, req);
            // PhoneBindPage's code dialog sends the code to the account's bound phone, if any.
            String current = user.getString("phone");
            if (!state.checkCode(phone, req.get("code"))
                    && (current == null || !state.checkCode(current, req.get("code")))) {
                throw new ApiError(AccountEndpoints.WRONG_CODE, "Wrong verification code");
            }
            JSONObject owner = state.userByName(phone);
            if (owner != null && owner != user) {
                throw new ApiError(AccountEndpoints.PHONE_TAKEN, "this phone is already registered");
            }
            state.setPhone(user, phone);
            user.put("bindPhone", 1);
            server.log("phone " + phone + " bound to " + user.getLongValue("uid"));
            req.msg = "Your phone number is now " + phone;
            return null;
        });

        // Identity verification: step 1 asks for the pictures' upload token, step 2 sends the details and pictures.
        server.route("/apps/user/setSaftIDCardAuth.php", req -> {
            JSONObject user = req.sessionUser();
            if (req.getInt("step", 1) == 2) {
                JSONObject auth = new JSONObject(true);
                for (String key : new String[] {"fullName", "idCard", "idCardPic", "idCardBackPic"}) {
                    auth.put(key, req.require(key));
                }
                auth.put("status", AUTH_PENDING);
                user.put("idCardAuth", auth);
                req.msg = "Your identity details were sent for review";
                return status(user, "idCardAuth");
            }
            // step 1 hands out the upload token for the two pictures
            return MiscEndpoints.uploadToken(req, 0L);
        });

        server.route("/apps/user/setSaftRealUserAuth.php", req -> {
            JSONObject user = req.sessionUser();
            if (req.getInt("step", 1) == 2) {
                JSONObject auth = new JSONObject(true);
                auth.put("realPic", req.require("realPic"));
                auth.put("status", AUTH_PENDING);
                user.put("realAuth", auth);
                req.msg = "Your photo was sent for review";
                return status(user, "realAuth");
            }
            // step 1 hands out the upload token for the photo
            return MiscEndpoints.uploadToken(req, 0L);
        });

        // The Alipay account for withdrawals: only for a verified identity; bound at once.
        server.route("/apps/user/setSaftAliAuthReceivable.php", req -> {
            JSONObject user = req.sessionUser();
            if (status(user, "idCardAuth").getIntValue("status") != 1) {
                throw new ApiError(ApiServer.BAD_PARAM, "verify your identity first");
            }
            String account = ServerCodec.decode(req.require("aliAuthCode")).trim();
            if (account.isEmpty()) {
                throw new ApiError(ApiServer.BAD_PARAM, "no account");
            }
            JSONObject auth = new JSONObject(true);
            auth.put("account", account);
            auth.put("status", 1);
            user.put("aliAuth", auth);
            server.log("alipay account " + account + " bound to " + user.getLongValue("uid"));
            req.msg = "Withdrawals now go to the Alipay account " + account;
            return status(user, "aliAuth");
        });

        // The profile details; for the own account with the security state the security page shows.
        server.route("/apps/user/getInfoDetails.php", req -> {
            JSONObject self = req.sessionUser();
            JSONObject user = state.user(req.getEncodedLong("key", self.getLongValue("uid")));
            if (user == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such user");
            }
            ProfileEndpoints.recordVisit(state, self, user);
            JSONObject result = AccountEndpoints.publicUser(user);
            result.put("userInfo", AccountEndpoints.publicUser(user));
            if (user == self) {
                // read at the top (UserRequests.getCurrentUser) and as userInfo.saftAuthInfo (getUserInfo)
                JSONObject safe = new JSONObject(true);
                String phone = user.getString("phone");
                safe.put("bindPhone", phone == null ? "" : phone);
                safe.put("phoneStatus", phone == null || phone.isEmpty() ? 0 : 1);
                safe.put("idCardStatus", status(user, "idCardAuth").getIntValue("status"));
                safe.put("moneyCipherStatus", user.getString("payPwd") == null ? 0 : 1);
                safe.put("aliAuthStatus", status(user, "aliAuth").getIntValue("status"));
                JSONObject ali = user.getJSONObject("aliAuth"), id = user.getJSONObject("idCardAuth");
                safe.put("aliAuthCode", ali == null ? "" : ali.getString("account"));
                safe.put("fullName", id == null || id.getString("fullName") == null ? "" : ServerCodec.decode(id.getString("fullName")));
                result.putAll(safe);
                result.getJSONObject("userInfo").put("saftAuthInfo", safe);
                // the own VIP level as UserInfoParser.parseVipGrade reads it: none (0) until a VIP order is paid
                result.getJSONObject("userInfo").putIfAbsent("vipGrade", 0);
                result.getJSONObject("userInfo").putIfAbsent("vipStatus", 0);
            }
            return result;
        });

        server.route("/apps/user/getUserSafeAuth.php", req -> {
            JSONObject user = req.sessionUser();
            JSONObject result = new JSONObject(true);
            String phone = user.getString("phone");
            result.put("phone", phone == null ? "" : phone);
            result.put("bindPhone", phone == null || phone.isEmpty() ? 0 : 1);
            result.put("hasPwd", user.getString("pwd") == null ? 0 : 1);
            result.put("idCardAuth", status(user, "idCardAuth").getIntValue("status"));
            result.put("realAuth", status(user, "realAuth").getIntValue("status"));
            return result;
        });
    }

    /** The session's account (the name the app sends is the one it signed in with), else the one a request names (userName or name). */
    private static JSONObject account(ServerState state, Request req) throws ApiError {
        String name = req.get("userName", req.get("name", ""));
        JSONObject user = req.userOrNull();
        if (user == null && !name.isEmpty()) {
            user = state.userByName(name);
        }
        if (user == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such account");
        }
        return user;
    }

    /** Refuses a request whose pwd is not the account's pay password (the phone change, a withdrawal). */
    static void checkPayPassword(JSONObject user, Request req) throws ApiError {
        String payPwd = user.getString("payPwd");
        if (payPwd == null || !ServerCodec.decode(payPwd).equals(ServerCodec.decode(req.get("pwd")))) {
            throw new ApiError(AccountEndpoints.WRONG_LOGIN, "The pay password is wrong");
        }
    }

    private static JSONObject status(JSONObject user, String key) {
        JSONObject auth = user.getJSONObject(key);
        JSONObject out = new JSONObject(true);
        out.put("status", auth == null ? AUTH_NONE : auth.getIntValue("status"));
        return out;
    }
}
