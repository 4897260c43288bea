package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): paid chat orders as ApiRequests.addSessionParam
 * (OrderParams) sends them. "order" with count 91 buys the greeting gift (the cheapest of
 * PaymentEndpoints' gifts) for each user in note ("[uid,...]"); count 92 orders a chat for 5 coins.
 * Both are paid from the coin balance ("score"), refused with PaymentEndpoints.BALANCE_SHORT when it
 * is short, and answer one order per user in "ords" with the price in "profitValue". "consume"
 * takes received gifts. paymentService.php with source 108 unlocks the chat with the user in key
 * (PrivateChatView's unlock dialog): it costs the partner's message price (chatCharge; 5 coins, as a
 * chat order, when none is set), paid the same way, and answers the order as MallParser.parseProfitOrder
 * reads it ("ordid", the partner's earning "profitValue").
 */
public class ChatOrderEndpoints implements ApiServer.Endpoints {
    static final double CHAT_ORDER_PRICE = 5;

    @Override
    public void register(ApiServer server) {
        server.route("/apps/wallet/payChatOrder.php", req -> order(req));
        server.route("/apps/wallet/paymentService.php", req -> unlock(req));
    }

    private static JSONObject unlock(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        if (req.getEncodedLong("source", 0) != 108) {
            throw new ApiError(ApiServer.BAD_PARAM, "bad source");
        }
        long to = req.getEncodedLong("key", 0);
        JSONObject partner = req.server.state.user(to);
        if (partner == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such user");
        }
        double price = partner.getIntValue("chatCharge") > 0 ? partner.getIntValue("chatCharge") : CHAT_ORDER_PRICE;
        PaymentEndpoints.charge(user, price);
        JSONObject order = store(req, user, to, price);
        order.put("unlock", true);
        JSONObject out = new JSONObject(true);
        out.put("ordid", order.getLongValue("id"));
        out.put("profitValue", price);
        out.put("score", user.getDoubleValue("score"));
        return out;
    }

    /** Credits the receiver (when known) with price and stores the order from user to them in chatOrders. */
    private static JSONObject store(Request req, JSONObject user, long to, double price) {
        JSONObject receiver = req.server.state.user(to);
        if (receiver != null) {
            synchronized (receiver) {
                receiver.put("profit", receiver.getDoubleValue("profit") + price);
            }
        }
        JSONObject order = new JSONObject(true);
        order.put("id", req.server.state.nextId());
        order.put("from", user.getLongValue("uid"));
        order.put("uid", to);
        order.put("price", price);
        req.server.state.list("chatOrders").add(order);
        return order;
    }

    private static JSONObject order(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        String type = req.require("type");
        if ("consume".equals(type)) {
            req.require("ids");
            return new JSONObject(true);
        }
        if (!"order".equals(type)) {
            throw new ApiError(ApiServer.BAD_PARAM, "bad type");
        }
        JSONArray targets;
        try {
            targets = JSONArray.parseArray(req.require("note"));
        } catch (RuntimeException e) {
            throw new ApiError(ApiServer.BAD_PARAM, "bad note");
        }
        if (targets == null || targets.isEmpty()) {
            throw new ApiError(ApiServer.BAD_PARAM, "no receiver");
        }
        boolean greeting = req.getInt("count", 0) == 91;
        JSONObject gift = greeting ? cheapestGift(req.server.state.list("gifts")) : null;
        if (greeting && gift == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no gift");
        }
        double price = greeting ? gift.getDoubleValue("price") : CHAT_ORDER_PRICE;
        double cost = price * targets.size();
        PaymentEndpoints.charge(user, cost);
        JSONArray ords = new JSONArray();
        for (Object t : targets) {
            long to = Long.parseLong(String.valueOf(t));
            JSONObject order = store(req, user, to, price);
            order.put("greeting", greeting);
            JSONObject o = new JSONObject(true);
            o.put("uid", to);
            o.put("ordid", order.getLongValue("id"));
            ords.add(o);
        }
        JSONObject out = new JSONObject(true);
        if (greeting) {
            JSONObject info = new JSONObject(true);
            info.put("id", gift.getLongValue("id"));
            info.put("title", gift.getString("name"));
            info.put("icoUrl", "");
            info.put("money", gift.getIntValue("price"));
            out.put("giftInfo", info);
        }
        out.put("ords", ords);
        out.put("profitValue", price);
        out.put("score", user.getDoubleValue("score"));
        return out;
    }

    private static JSONObject cheapestGift(List<JSONObject> gifts) {
        JSONObject best = null;
        synchronized (gifts) {
            for (JSONObject g : gifts) {
                if (best == null || g.getDoubleValue("price") < best.getDoubleValue("price")) {
                    best = g;
                }
            }
        }
        return best;
    }
}
