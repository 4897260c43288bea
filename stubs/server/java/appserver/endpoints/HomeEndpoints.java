package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the app-server stand-in (see ApiServer): the home screen's user lists and the rank lists.
 *
 * getCategoryUserList.php: the users other than the caller, 20 a page from "offset" (Codec-encoded),
 * of one "sex" when it is given; "method" names the list: "new" (newest accounts first), "hot" or
 * "popular" (most gift value received first), "near" or "nearby" (nearest to the caller's reported
 * position first, users with no position last); any other list is the newest first. The answer
 * carries "list", "reckon" ({count, size, pull: more pages follow}) and "hashToken" (the next page's offset).
 *
 * userRankList.php: the users ranked by the gifts kept in the list "sentGifts" within the period
 * "cycle" (Codec-encoded: "day", "month", "all" or "new" for all time, anything else the last 7
 * days); "model" (Codec-encoded) "charm" ranks by the value received, "wealth" by the value sent.
 * Each row is {updateAt, userInfo, listRankValue}; "selfRankValue" is the caller's own value.
 *
 * intimacyRankList.php (guard ranks): the intimacy between two users is the gift value sent between
 * them (the list "sentGifts"). "passive" 1 ranks the users who sent gifts to the user "key"
 * (Codec-encoded uid; the caller when absent), "passive" 0 the users the caller sent gifts to;
 * 20 a page from "offset" (Codec-encoded). Each row is {userInfo, intimacy, intimacyAt (the last
 * gift's time), watchRankDay (its rank, from 1)}.
 *
 * todayRecomm.php (today's fate): the users other than the caller, newest first, in batches of 9;
 * "index" (Codec-encoded) names the batch, from 0. The answer carries "list".
 */
public class HomeEndpoints implements ApiServer.Endpoints {
    static final int PAGE_SIZE = 20;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/social/getCategoryUserList.php", HomeEndpoints::categoryUsers);
        server.route("/apps/social/userRankList.php", HomeEndpoints::rankList);
        server.route("/apps/social/todayRecomm.php", HomeEndpoints::todayRecommend);
        server.route("/apps/user/intimacyRankList.php", HomeEndpoints::intimacyRank);
    }

    private static JSONObject categoryUsers(Request req) throws ApiError {
        JSONObject self = req.sessionUser();
        String method = req.get("method", "");
        int sex = req.getInt("sex", 0);
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : req.server.state.users.values()) {
            if (user.getLongValue("uid") != self.getLongValue("uid") && (sex <= 0 || user.getIntValue("sex") == sex)) {
                users.add(user);
            }
        }
        Comparator<JSONObject> newest = Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed();
        if ("hot".equals(method) || "popular".equals(method)) {
            users.sort(Comparator.comparingDouble((JSONObject u) -> u.getDoubleValue("profit")).reversed().thenComparing(newest));
        } else if (("near".equals(method) || "nearby".equals(method)) && self.containsKey("la")) {
            users.sort(Comparator.comparingDouble((JSONObject u) -> distance(self, u)).thenComparing(newest));
        } else {
            users.sort(newest);
        }
        int offset = (int) req.getEncodedLong("offset", 0);
        JSONArray list = new JSONArray();
        for (Object user : ServerState.page(users, offset, PAGE_SIZE)) {
            list.add(AccountEndpoints.publicUser((JSONObject) user));
        }
        return ServerState.hashPageAnswer(list, offset, users.size());
    }

    /** Users with no position come last. */
    private static double distance(JSONObject from, JSONObject to) {
        if (!to.containsKey("la")) {
            return Double.MAX_VALUE;
        }
        double la = from.getDoubleValue("la") - to.getDoubleValue("la");
        double lo = from.getDoubleValue("lo") - to.getDoubleValue("lo");
        return la * la + lo * lo;
    }

    private static JSONObject rankList(Request req) throws ApiError {
        JSONObject self = req.sessionUser();
        String model = appserver.ServerCodec.decode(req.get("model", ""));
        String cycle = appserver.ServerCodec.decode(req.get("cycle", ""));
        long now = System.currentTimeMillis();
        long since;
        if ("day".equals(cycle)) {
            since = now - 24L * 3600L * 1000L;
        } else if ("month".equals(cycle)) {
            since = now - 30L * 24L * 3600L * 1000L;
        } else if ("all".equals(cycle) || "new".equals(cycle)) {
            since = Long.MIN_VALUE;
        } else {
            since = now - 7L * 24L * 3600L * 1000L;
        }
        String key = "charm".equals(model) ? "toUid" : "wealth".equals(model) ? "from" : null;
        Map<Long, Double> values = new HashMap<>();
        if (key != null) {
            List<JSONObject> sent = req.server.state.list("sentGifts");
            synchronized (sent) {
                for (JSONObject gift : sent) {
                    if (gift.getLongValue("at") >= since) {
                        values.merge(gift.getLongValue(key), gift.getDoubleValue("value"), Double::sum);
                    }
                }
            }
        }
        List<Map.Entry<Long, Double>> ranked = new ArrayList<>(values.entrySet());
        ranked.sort(Map.Entry.<Long, Double>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        JSONArray list = new JSONArray();
        for (Map.Entry<Long, Double> e : ranked) {
            JSONObject user = req.server.state.user(e.getKey());
            if (user != null && list.size() < PAGE_SIZE) {
                JSONObject row = new JSONObject(true);
                row.put("updateAt", e.getKey());
                row.put("userInfo", AccountEndpoints.publicUser(user));
                row.put("listRankValue", String.valueOf(e.getValue()));
                list.add(row);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("selfRankValue", String.valueOf(values.getOrDefault(self.getLongValue("uid"), 0d)));
        return out;
    }

    static final int FATE_BATCH = 9;

    private static JSONObject todayRecommend(Request req) throws ApiError {
        JSONObject self = req.sessionUser();
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject user : req.server.state.users.values()) {
            if (user.getLongValue("uid") != self.getLongValue("uid")) {
                users.add(user);
            }
        }
        users.sort(Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed());
        int index = (int) req.getEncodedLong("index", 0);
        JSONArray list = new JSONArray();
        for (Object user : ServerState.page(users, index * FATE_BATCH, FATE_BATCH)) {
            list.add(AccountEndpoints.publicUser((JSONObject) user));
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }

    private static JSONObject intimacyRank(Request req) throws ApiError {
        JSONObject self = req.sessionUser();
        boolean passive = req.getInt("passive", 0) == 1;
        long uid = passive ? req.getEncodedLong("key", self.getLongValue("uid")) : self.getLongValue("uid");
        Map<Long, Double> values = new HashMap<>();
        Map<Long, Long> lastAt = new HashMap<>();
        List<JSONObject> sent = req.server.state.list("sentGifts");
        synchronized (sent) {
            for (JSONObject gift : sent) {
                long other = passive ? gift.getLongValue("from") : gift.getLongValue("toUid");
                if ((passive ? gift.getLongValue("toUid") : gift.getLongValue("from")) == uid && other != uid) {
                    values.merge(other, gift.getDoubleValue("value"), Double::sum);
                    lastAt.merge(other, gift.getLongValue("at"), Math::max);
                }
            }
        }
        List<Map.Entry<Long, Double>> ranked = new ArrayList<>(values.entrySet());
        ranked.sort(Map.Entry.<Long, Double>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey()));
        int offset = (int) req.getEncodedLong("offset", 0);
        JSONArray list = new JSONArray();
        for (int i = Math.max(0, offset); i < ranked.size() && list.size() < PAGE_SIZE; i++) {
            Map.Entry<Long, Double> e = ranked.get(i);
            JSONObject user = req.server.state.user(e.getKey());
            if (user != null) {
                JSONObject row = new JSONObject(true);
                row.put("userInfo", AccountEndpoints.publicUser(user));
                row.put("intimacy", e.getValue());
                row.put("intimacyAt", lastAt.get(e.getKey()));
                row.put("watchRankDay", i + 1);
                list.add(row);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }
}
