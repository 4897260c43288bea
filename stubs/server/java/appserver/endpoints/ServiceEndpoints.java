package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the user's open services (the VIP levels the
 * VIP goods of PaymentEndpoints sell), as UserRequests.parseTagsPrivilege reads them. A level the
 * user holds ("vipGrade" with "vipStatus" 1, set when a VIP order is paid) is listed as held with
 * no end ("type" 2); a level not held is offered to open ("type" 4). Opening one goes through the
 * VIP order of PaymentEndpoints, so only a paid order changes this list.
 */
public class ServiceEndpoints implements ApiServer.Endpoints {
    @Override
    public void register(ApiServer server) {
        server.route("/apps/wallet/getOpenVipService.php", req -> services(req));
    }

    private static JSONObject services(Request req) throws ApiError {
        JSONObject user = req.sessionUser();
        int grade;
        boolean holds;
        synchronized (user) {
            grade = user.getIntValue("vipGrade");
            holds = user.getIntValue("vipStatus") == 1;
        }
        List<JSONObject> goods = req.server.state.list("goods");
        List<JSONObject> vipGoods = new ArrayList<>();
        synchronized (goods) {
            for (JSONObject g : goods) {
                if (g.getIntValue("orderType") == 2) {
                    vipGoods.add(g);
                }
            }
        }
        JSONArray list = new JSONArray();
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject g : vipGoods) {
            int level = g.getIntValue("vipGrade");
            boolean held = holds && grade >= level;
            JSONObject o = new JSONObject(true);
            o.put("id", g.getLongValue("id"));
            o.put("serviceId", level);
            o.put("name", g.getString("title"));
            o.put("type", held ? 2 : 4);
            o.put("status", held ? 1 : 0);
            o.put("btnName", held ? "" : "open");
            o.put("expireAt", 0);
            o.put("systemAt", now);
            list.add(o);
        }
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        return out;
    }
}
