package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ServerState;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): the tag catalogue and the own tag text.
 * /apps/tags/getSysList.php answers the catalogue of the model asked for ("user": personality
 * tags, "talk": chat topics) as {"list":[{id,name,list:[{id,pid,name,icoUrl,recomm,reSort}]}]};
 * the catalogue is the server's own data, kept in its state lists "sysTags.user" and
 * "sysTags.talk" and seeded with a few groups when empty. /apps/user/setTagText.php keeps the
 * user's own tag text ("tag", 2 to {@link #TAG_MAX} characters) on the user's record as tagText.
 * The tag ids that setInfo.php takes (ProfileEditEndpoints) are kept as these catalogue records.
 */
public class TagEndpoints implements ApiServer.Endpoints {

    static final int TAG_MAX = 20;

    @Override
    public void register(ApiServer server) {
        seed(server, "user", new String[][] {
                {"Character", "Calm", "Cheerful", "Honest", "Curious"},
                {"Hobbies", "Music", "Travel", "Cooking", "Reading"},
                {"Sport", "Running", "Swimming", "Hiking"}});
        seed(server, "talk", new String[][] {
                {"Topics", "Films", "Books", "Games"},
                {"Moods", "Chat", "Comfort", "Advice"}});

        server.route("/apps/tags/getSysList.php", req -> {
            String model = req.get("model", "user");
            if (!"user".equals(model) && !"talk".equals(model)) {
                throw new ApiError(ApiServer.BAD_PARAM, "unknown model " + model);
            }
            JSONObject result = new JSONObject(true);
            List<JSONObject> groups = server.state.list("sysTags." + model);
            result.put("list", ServerState.page(groups, 0, groups.size()));
            return result;
        });

        server.route("/apps/user/setTagText.php", req -> {
            JSONObject self = req.sessionUser();
            String tag = req.require("tag").trim();
            int length = tag.codePointCount(0, tag.length());
            if (length < 2 || length > TAG_MAX) {
                throw new ApiError(ApiServer.BAD_PARAM, "a tag must hold 2 to " + TAG_MAX + " characters");
            }
            self.put("tagText", tag);
            return AccountEndpoints.publicUser(self);
        });
    }

    /** The catalogue records of the given comma-separated tag ids of a model, in their order. */
    static JSONArray resolve(ApiServer server, String model, String ids) throws ApiError {
        JSONArray out = new JSONArray();
        for (String part : ids.split(",")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            JSONObject found = null;
            for (JSONObject group : server.state.list("sysTags." + model)) {
                for (Object tag : group.getJSONArray("list")) {
                    if (part.trim().equals(((JSONObject) tag).getString("id"))) {
                        found = (JSONObject) tag;
                    }
                }
            }
            if (found == null) {
                throw new ApiError(ApiServer.BAD_PARAM, "unknown tag " + part);
            }
            JSONObject tag = new JSONObject(true);
            tag.put("id", found.getLongValue("id"));
            tag.put("pid", found.getLongValue("pid"));
            tag.put("name", found.getString("name"));
            out.add(tag);
        }
        return out;
    }

    private static void seed(ApiServer server, String model, String[][] groups) {
        List<JSONObject> list = server.state.list("sysTags." + model);
        synchronized (list) {
            if (!list.isEmpty()) {
                return;
            }
            for (String[] names : groups) {
                long groupId = server.state.nextId();
                JSONObject group = new JSONObject(true);
                group.put("id", groupId);
                group.put("name", names[0]);
                JSONArray tags = new JSONArray();
                for (int i = 1; i < names.length; i++) {
                    JSONObject tag = new JSONObject(true);
                    tag.put("id", server.state.nextId());
                    tag.put("pid", groupId);
                    tag.put("name", names[i]);
                    tag.put("icoUrl", "");
                    tag.put("recomm", 1);
                    tag.put("reSort", i);
                    tags.add(tag);
                }
                group.put("list", tags);
                list.add(group);
            }
        }
    }
}
