// Part of the app-server stand-in: the feedback and upgrade paths of the settings and about pages.
package appserver.endpoints;

import appserver.ApiServer;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Feedback (/apps/system/freeback.php) is kept in the list "feedback", user reports
 * (/apps/core/userReport.php) in the list "reports" (step 1 opens a report with pictures and answers
 * an upload token as mediaResult, step 2 adds the uploaded pictures' mediaList to it). Upgrade
 * (/apps/core/upgrate.php) answers from the newest entry of the list "releases", which
 * {@link #publishRelease} fills; with none, or with the version the request names (or the app's
 * User-Agent), there is no upgrade.
 */
public class SettingsEndpoints implements ApiServer.Endpoints {

    @Override
    public void register(ApiServer server) {
        server.open("/apps/system/freeback.php", req -> {
            String body = req.get("body", "").trim();
            String subject = req.get("qq", "").trim();
            if (body.isEmpty() && subject.isEmpty()) {
                throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "missing body");
            }
            JSONObject user = req.userOrNull();
            JSONObject item = new JSONObject(true);
            item.put("id", req.server.state.nextId());
            item.put("uid", user == null ? 0L : user.getLongValue("uid"));
            item.put("qq", subject);
            item.put("contact", req.get("contact", ""));
            item.put("body", body);
            item.put("sys", req.get("sys", ""));
            item.put("at", System.currentTimeMillis() / 1000L);
            req.server.state.list("feedback").add(item);
            req.server.log("feedback " + item.getLongValue("id") + " from " + item.getLongValue("uid"));
            req.msg = "Thank you: your feedback was sent";
            return null;
        });
        server.open("/apps/core/userReport.php", req -> {
            if (req.getInt("step", 3) == 2) {
                // step 2 brings the pictures of the report that step 1 opened
                long id = req.getEncodedLong("id", 0L);
                for (JSONObject kept : req.server.state.list("reports")) {
                    if (kept.getLongValue("id") == id) {
                        kept.put("mediaList", req.require("mediaList"));
                        kept.put("step", "2");
                        JSONObject result = new JSONObject(true);
                        result.put("id", id);
                        return result;
                    }
                }
                throw new ApiServer.ApiError(ApiServer.NOT_FOUND, "no such report");
            }
            String content = req.get("content", "").trim();
            if (content.isEmpty() && req.get("mediaList", "").isEmpty()) {
                throw new ApiServer.ApiError(ApiServer.BAD_PARAM, "missing content");
            }
            JSONObject user = req.userOrNull();
            JSONObject item = new JSONObject(true);
            item.put("id", req.server.state.nextId());
            item.put("uid", user == null ? 0L : user.getLongValue("uid"));
            item.put("type", req.get("type", ""));
            item.put("step", req.get("step", ""));
            item.put("source", req.getEncodedLong("source", 0L));
            item.put("key", req.getEncodedLong("key", 0L));
            item.put("title", req.get("phone", ""));
            item.put("content", content);
            item.put("mediaList", req.get("mediaList", ""));
            req.server.state.list("reports").add(item);
            req.server.log("report " + item.getLongValue("id") + " from " + item.getLongValue("uid"));
            JSONObject result = new JSONObject(true);
            result.put("id", item.getLongValue("id"));
            if ("1".equals(item.getString("step")) && req.userOrNull() != null) {
                // step 1 opens a report with pictures: the upload token comes with it
                result.put("mediaResult", MiscEndpoints.uploadToken(req, 0L));
            }
            return result;
        });
        server.open("/apps/core/upgrate.php", req -> {
            JSONObject result = new JSONObject(true);
            result.put("upgrate", upgrade(req));
            return result;
        });
    }

    /** The upgrade offer for the requesting app: the newest release unless the app has it. */
    static JSONObject upgrade(ApiServer.Request req) {
        List<JSONObject> releases = req.server.state.list("releases");
        JSONObject upgrade = new JSONObject(true);
        JSONObject latest = releases.isEmpty() ? null : releases.get(releases.size() - 1);
        if (latest == null || latest.getString("version").equals(appVersion(req))) {
            upgrade.put("status", 0);
            upgrade.put("msg", "no new version");
        } else {
            upgrade.put("status", 1);
            upgrade.put("msg", latest.getString("msg"));
            upgrade.put("downurl", latest.getString("downurl"));
            upgrade.put("version", latest.getString("version"));
            upgrade.put("length", latest.getLongValue("length"));
        }
        return upgrade;
    }

    /** The version the request names, else the one in the app's User-Agent ("Version/x.y;"). */
    static String appVersion(ApiServer.Request req) {
        String version = req.get("version");
        String agent = req.userAgent;
        if (version == null && agent != null && agent.contains("Version/")) {
            version = agent.substring(agent.indexOf("Version/") + 8).split(";")[0].trim();
        }
        return version;
    }

    /** Makes a release the newest one that the upgrade path offers. */
    public static void publishRelease(ApiServer server, String version, String downUrl, long length, String msg) {
        JSONObject release = new JSONObject(true);
        release.put("version", version);
        release.put("downurl", downUrl);
        release.put("length", length);
        release.put("msg", msg);
        server.state.list("releases").add(release);
    }
}
