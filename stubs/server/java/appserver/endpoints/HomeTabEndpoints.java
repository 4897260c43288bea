package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the home tab's "all" list.
 *
 * getRecommbyUserList.php: the recommended users, that is the users other than the caller, newest
 * first, 20 a page from "offset" (Codec-encoded); with the filter's "sex" (1 or 2) only that sex,
 * with "ageS"/"ageE" only ages in that range (from "birthday", yyyy-MM-dd). The answer carries
 * "list", "reckon" ({count, size, pull: more pages follow}) and "hashToken" (the next page's offset).
 */
public class HomeTabEndpoints implements ApiServer.Endpoints {
    static final int PAGE_SIZE = 20;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/getRecommbyUserList.php", HomeTabEndpoints::recommended);
    }

    private static JSONObject recommended(Request req) throws ApiError {
        long self = req.uid();
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : req.server.state.users.values()) {
            if (passes(req, user, self)) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed());
        int offset = (int) req.getEncodedLong("offset", 0);
        JSONArray list = new JSONArray();
        for (Object user : ServerState.page(users, offset, PAGE_SIZE)) {
            list.add(AccountEndpoints.publicUser((JSONObject) user));
        }
        return ServerState.hashPageAnswer(list, offset, users.size());
    }

    /**
     * Whether the user passes the caller's filter: not the caller, of the "sex" (1 or 2) and aged
     * from "ageS" to "ageE" (from "birthday") where those are given (also the voice feed's filter);
     * where "lbsAt" (a window in seconds, find friends) is given, only with a position sent within it.
     */
    static boolean passes(Request req, JSONObject user, long self) {
        int sex = req.getInt("sex", 0);
        int ageFrom = req.getInt("ageS", 0);
        int ageTo = req.getInt("ageE", 0);
        int window = req.getInt("lbsAt", 0);
        if (window > 0 && user.getLongValue("lbsAt") < System.currentTimeMillis() / 1000 - window) {
            return false;
        }
        if (user.getLongValue("uid") == self || sex > 0 && user.getIntValue("sex") != sex) {
            return false;
        }
        int age = age(user.getString("birthday"));
        return !((ageFrom > 0 || ageTo > 0) && (age < 0 || age < ageFrom || ageTo > 0 && age > ageTo));
    }

    /** The age in whole years from a yyyy-MM-dd birthday; -1 when there is none. */
    static int age(String birthday) {
        if (birthday == null || birthday.length() < 10) {
            return -1;
        }
        try {
            return java.time.Period.between(java.time.LocalDate.parse(birthday.substring(0, 10)), java.time.LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
