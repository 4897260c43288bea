package appserver.endpoints;

import appserver.ApiServer;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the ad places of the app's pages
 * (/apps/ad/getList.php), as ResponseParser.parseVersionInfo reads them. The ads are kept in the
 * list "ads", each {place, config}: the place is the answer's key (tSplash, tRechargeWebView,
 * tRechargeBanner, tVipBanner, ...), the config a web view ad {version, url, height, status} or a
 * banner {version, model, list: [{id, url, link, height, width, status}]}. The newest ad of each
 * place is answered; {@link #placeAd} adds one (the ad service is not rebuilt: nothing else does).
 */
public class AdEndpoints implements ApiServer.Endpoints {
    @Override
    public void register(ApiServer server) {
        server.route("/apps/ad/getList.php", req -> {
            JSONObject out = new JSONObject(true);
            List<JSONObject> ads = req.server.state.list("ads");
            synchronized (ads) {
                for (JSONObject ad : ads) {
                    out.put(ad.getString("place"), ad.getJSONObject("config"));
                }
            }
            return out;
        });
    }

    /** Puts an ad on a place; it replaces the place's earlier ad in the answers. */
    public static void placeAd(ApiServer server, String place, JSONObject config) {
        JSONObject ad = new JSONObject(true);
        ad.put("place", place);
        ad.put("config", config);
        server.state.list("ads").add(ad);
    }
}
