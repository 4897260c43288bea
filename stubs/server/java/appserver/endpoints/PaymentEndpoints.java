package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerCodec;
import appserver.ServerState;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the paid extras. Gifts sent from the
 * coin balance, recharge and VIP orders (VIP, level 2, and SVIP, level 3), withdrawals of earnings, the daily sign-in and the daily
 * tasks. A user's coins are "score", earnings "profit", VIP level "vipGrade" (with "vipStatus" 1 while
 * it holds) in the user record, the names the app reads from the user info.
 *
 * An order is made unpaid; no request of the app marks it paid (the payment services' notice to the
 * server is not rebuilt). Only a test's own call to {@link #markPaid} plays that notice and credits
 * the order's coins or VIP level, once.
 */
public class PaymentEndpoints implements ApiServer.Endpoints {
    /** Refusal code: the balance does not cover the amount. */
    public static final int BALANCE_SHORT = 1001;
    /** Refusal code: a withdrawal below the minimum or above the earnings. */
    public static final int BAD_AMOUNT = 1002;
    public static final double MIN_WITHDRAW = 10;

    @Override
    public void register(ApiServer server) {
        List<JSONObject> gifts = server.state.list("gifts");
        if (gifts.isEmpty()) {
            gifts.add(item(1, "Rose", 1));
            gifts.add(item(2, "Heart", 10));
            gifts.add(item(3, "Crown", 100));
        }
        List<JSONObject> goods = server.state.list("goods");
        if (goods.isEmpty()) {
            goods.add(goods(1, "60 coins", 6, 60, 1, 0));
            goods.add(goods(2, "300 coins", 30, 300, 1, 0));
            goods.add(goods(3, "VIP 1 month", 30, 0, 2, 2));
            goods.add(goods(4, "SVIP 1 month", 60, 0, 2, 3));
        }
        server.route("/apps/wallet/getRechargeSkuList.php", req -> skus(goods, 1));
        server.route("/apps/wallet/getVipPrivlegeSkuList.php", req -> skus(goods, 2));
        server.route("/apps/wallet/getBaseAccounts.php", req -> wallet(req.sessionUser()));
        server.route("/apps/wallet/getVipPrivilegeList.php", req -> privileges());
        server.route("/apps/gift/getList.php", req -> giftList(gifts));
        server.route("/apps/gift/sendGift.php", req -> sendGift(req));
        server.route("/apps/wallet/giveGratuity.php", req -> sendGift(req));
        server.route("/apps/wallet/payOrderRecharge.php", req -> makeOrder(req, 1));
        server.route("/apps/wallet/payOrderMember.php", req -> makeOrder(req, 2));
        server.route("/apps/wallet/extractProfitOrder.php", req -> withdraw(req));
        server.route("/apps/user/getSignIn.php", req -> signIn(req));
        server.route("/apps/task/getUserEveryDayTask.php", req -> tasks(req));
    }

    private static JSONObject item(long id, String name, double price) {
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("name", name);
        o.put("price", price);
        return o;
    }

    private static JSONObject goods(long id, String name, double price, double coins, int type, int grade) {
        JSONObject o = item(id, name, price);
        o.put("coins", coins);
        o.put("orderType", type);
        o.put("payTypes", "2,3,4");
        // the fields the app's goods parser reads
        o.put("salesMoney", price);
        o.put("money", coins);
        o.put("title", name);
        o.put("vipGrade", grade);
        o.put("payGateway", new JSONArray(java.util.Arrays.<Object>asList("2", "3", "4")));
        return o;
    }

    private static JSONObject skus(List<JSONObject> goods, int orderType) {
        JSONArray out = new JSONArray();
        synchronized (goods) {
            for (JSONObject g : goods) {
                if (g.getIntValue("orderType") == orderType) {
                    out.add(g);
                }
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("list", out);
        return o;
    }

    /** The wallet as the app reads it: coins "goldBean", earnings "profitValue", VIP level "vip". */
    private static JSONObject wallet(JSONObject user) {
        JSONObject o = new JSONObject(true);
        synchronized (user) {
            o.put("goldBean", user.getDoubleValue("score"));
            o.put("goldValue", (int) user.getDoubleValue("score"));
            o.put("profitValue", user.getDoubleValue("profit"));
            o.put("vip", user.getIntValue("vipGrade"));
        }
        return o;
    }

    /** The VIP privileges as MallParser.parseVipList reads them: the level each needs in "vipGrade". */
    private static JSONObject privileges() {
        JSONArray list = new JSONArray();
        String[] names = {"Member badge", "See visitors", "Free chat"};
        for (int i = 0; i < names.length; i++) {
            JSONObject o = new JSONObject(true);
            o.put("id", i + 1);
            o.put("name", names[i]);
            o.put("icoUrl", "");
            o.put("vipGrade", i + 1);
            o.put("desc", names[i]);
            list.add(o);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }

    /** A value as the app's Codec.decode(text, 1) reads it. */
    private static String encoded(Object value) {
        return java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(String.valueOf(value).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * The gifts as ResponseParser.parseGiftList reads them: one section in "list" with the gifts in
     * "giftList", each with its name in "title", its price in "money" and coins as its currency
     * ("moneyType" 1), open to every level ("vipGrade" 0).
     */
    private static JSONObject giftList(List<JSONObject> gifts) {
        JSONArray items = new JSONArray();
        for (Object o : list(gifts)) {
            items.add(giftInfo((JSONObject) o));
        }
        JSONObject section = new JSONObject(true);
        section.put("id", 1);
        section.put("name", "Gifts");
        section.put("giftList", items);
        JSONArray sections = new JSONArray();
        sections.add(section);
        JSONObject out = new JSONObject(true);
        out.put("list", sections);
        return out;
    }

    /** One gift as the gift list and the received gifts carry it. */
    static JSONObject giftInfo(JSONObject g) {
        JSONObject item = new JSONObject(true);
        item.put("id", g.getLongValue("id"));
        item.put("title", g.getString("name"));
        item.put("money", g.getIntValue("price"));
        item.put("moneyType", 1);
        item.put("vipGrade", 0);
        item.put("icoUrl", "");
        return item;
    }

    private static JSONArray list(List<JSONObject> l) {
        synchronized (l) {
            return new JSONArray(new java.util.ArrayList<Object>(l));
        }
    }

    private static long decoded(Request req, String key) throws ApiError {
        long v = req.getEncodedLong(key, -1);
        if (v < 0) {
            throw new ApiError(ApiServer.BAD_PARAM, "missing " + key);
        }
        return v;
    }

    /** Takes cost from the user's coins ("score"); refused with BALANCE_SHORT when they do not cover it, linked to the recharge (open_recharge). */
    static void charge(JSONObject user, double cost) throws ApiError {
        synchronized (user) {
            double score = user.getDoubleValue("score");
            if (score < cost) {
                ApiError refusal = new ApiError(BALANCE_SHORT, "balance is short");
                refusal.link = "open_recharge";
                throw refusal;
            }
            user.put("score", score - cost);
        }
    }

    private static JSONObject sendGift(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        long giftId = decoded(req, "id");
        JSONObject gift = ServerState.find(req.server.state.list("gifts"), giftId);
        // a tip (giveGratuity.php from the amount dialog) names no gift: its count is the amount in coins
        boolean tip = giftId == 0 && req.path.endsWith("/giveGratuity.php");
        if (gift == null && !tip) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such gift");
        }
        long to = decoded(req, "toUid");
        JSONObject receiver = req.server.state.user(to);
        if (receiver == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such user");
        }
        int count = Math.max(1, req.getInt("count", 1));
        double cost = (tip ? 1 : gift.getDoubleValue("price")) * count;
        charge(user, cost);
        synchronized (receiver) {
            receiver.put("profit", receiver.getDoubleValue("profit") + cost);
        }
        JSONObject sent = new JSONObject(true);
        sent.put("id", req.server.state.nextId());
        sent.put("from", user.getLongValue("uid"));
        sent.put("toUid", to);
        sent.put("giftId", giftId);
        sent.put("count", count);
        sent.put("value", cost);
        sent.put("at", System.currentTimeMillis());
        sent.put("key", req.getEncodedLong("key", 0L));
        sent.put("path", req.path);
        req.server.state.list("sentGifts").add(sent);
        JSONObject out = new JSONObject(true);
        out.put("score", user.getDoubleValue("score"));
        return out;
    }

    private static JSONObject makeOrder(Request req, int orderType) throws ApiError {
        JSONObject user = req.sessionUser();
        long key = Long.parseLong(decodedText(req, "key"));
        JSONObject goods = ServerState.find(req.server.state.list("goods"), key);
        if (goods == null || goods.getIntValue("orderType") != orderType) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such goods");
        }
        int gateway = Integer.parseInt(decodedText(req, "payGateway"));
        JSONObject order = new JSONObject(true);
        order.put("id", req.server.state.nextId());
        order.put("uid", user.getLongValue("uid"));
        order.put("goodsId", key);
        order.put("orderType", orderType);
        order.put("payType", gateway);
        order.put("paid", false);
        req.server.state.list("orders").add(order);
        JSONObject out = new JSONObject(true);
        out.put("orderId", order.getLongValue("id"));
        out.put("payType", gateway);
        out.put("payInfo", "order=" + order.getLongValue("id"));
        // what the app reads: each value encoded, a signed order text for Alipay and WeChat, and
        // WeChat's prepay fields
        out.put("orderSn", encoded(order.getLongValue("id")));
        out.put("payGateway", encoded(gateway));
        if (gateway == 2 || gateway == 3) {
            out.put("sign", encoded("order=" + order.getLongValue("id") + "&goods=" + key));
        }
        if (gateway == 3) {
            out.put("partnerid", encoded("packet"));
            out.put("prepayid", encoded("prepay" + order.getLongValue("id")));
            out.put("noncestr", encoded(Long.toHexString(System.nanoTime())));
            out.put("timestamp", encoded(System.currentTimeMillis() / 1000));
        }
        return out;
    }

    private static String decodedText(Request req, String key) throws ApiError {
        String v = ServerCodec.decode(req.require(key)).trim();
        if (!v.matches("\\d+")) {
            throw new ApiError(ApiServer.BAD_PARAM, "bad " + key);
        }
        return v;
    }

    /** For tests: the payment service's notice that an order was paid. Credits it once. */
    public static boolean markPaid(ApiServer server, long orderId) {
        JSONObject order = ServerState.find(server.state.list("orders"), orderId);
        if (order == null || order.getBooleanValue("paid")) {
            return false;
        }
        order.put("paid", true);
        JSONObject user = server.state.user(order.getLongValue("uid"));
        JSONObject goods = ServerState.find(server.state.list("goods"), order.getLongValue("goodsId"));
        synchronized (user) {
            if (order.getIntValue("orderType") == 1) {
                user.put("score", user.getDoubleValue("score") + goods.getDoubleValue("coins"));
            } else {
                user.put("vipGrade", Math.max(goods.getIntValue("vipGrade"), user.getIntValue("vipGrade")));
                user.put("vipStatus", 1);
            }
        }
        return true;
    }

    private static JSONObject withdraw(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        double money;
        try {
            money = Double.parseDouble(ServerCodec.decode(req.require("money")).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ApiServer.BAD_PARAM, "bad money");
        }
        AccountSecurityEndpoints.checkPayPassword(user, req);
        synchronized (user) {
            double profit = user.getDoubleValue("profit");
            if (money < MIN_WITHDRAW || money > profit) {
                throw new ApiError(BAD_AMOUNT, money < MIN_WITHDRAW ? "below the minimum" : "more than the earnings");
            }
            user.put("profit", profit - money);
        }
        JSONObject w = new JSONObject(true);
        w.put("id", req.server.state.nextId());
        w.put("uid", user.getLongValue("uid"));
        w.put("money", money);
        w.put("remark", req.get("remark"));
        req.server.state.list("withdrawals").add(w);
        req.msg = "Your withdrawal request was received";
        return w;
    }

    /**
     * The sign-in as SignInInfo reads it: the week's rewards in "list", and in "signIn" the status
     * (1 signed) and the day of the run ("weekDay"). The first call of a day signs the user and
     * credits that day's reward; later calls that day only answer.
     */
    private static JSONObject signIn(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        String today = LocalDate.now().toString();
        JSONObject out = new JSONObject(true);
        JSONArray week = new JSONArray();
        for (int d = 1; d <= 7; d++) {
            JSONObject day = new JSONObject(true);
            day.put("id", d);
            day.put("index", d);
            day.put("title", "Day " + d);
            day.put("icoUrl", "");
            week.add(day);
        }
        out.put("list", week);
        synchronized (user) {
            if (!today.equals(user.getString("signedOn"))) {
                String yesterday = LocalDate.now().minusDays(1).toString();
                int days = yesterday.equals(user.getString("signedOn")) ? user.getIntValue("signDays") % 7 + 1 : 1;
                user.put("signedOn", today);
                user.put("signDays", days);
                user.put("score", user.getDoubleValue("score") + days);
            }
            JSONObject state = new JSONObject(true);
            state.put("status", 1);
            state.put("weekDay", user.getIntValue("signDays"));
            state.put("monthDay", user.getIntValue("signDays"));
            out.put("signIn", state);
            out.put("score", user.getDoubleValue("score"));
        }
        out.put("updateAt", System.currentTimeMillis() / 1000);
        return out;
    }

    /**
     * The daily tasks as UserInfoParser.fillTaskInfo reads them, in "list": sign in today, send a
     * gift today; "current" counts what the user did (the sign-in of today, the gifts sent).
     */
    private static JSONObject tasks(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        long uid = user.getLongValue("uid");
        int sent = 0;
        List<JSONObject> gifts = req.server.state.list("sentGifts");
        synchronized (gifts) {
            for (JSONObject g : gifts) {
                if (g.getLongValue("from") == uid) {
                    sent++;
                }
            }
        }
        JSONArray out = new JSONArray();
        JSONObject signTask = new JSONObject(true);
        signTask.put("id", 1);
        signTask.put("taskName", "Sign in today");
        signTask.put("maxLimit", 1);
        signTask.put("completeLimit", 1);
        signTask.put("current", LocalDate.now().toString().equals(user.getString("signedOn")) ? 1 : 0);
        out.add(signTask);
        JSONObject giftTask = new JSONObject(true);
        giftTask.put("id", 2);
        giftTask.put("taskName", "Send a gift");
        giftTask.put("maxLimit", 1);
        giftTask.put("completeLimit", 1);
        giftTask.put("current", Math.min(1, sent));
        out.add(giftTask);
        JSONObject answer = new JSONObject(true);
        answer.put("list", out);
        return answer;
    }
}
