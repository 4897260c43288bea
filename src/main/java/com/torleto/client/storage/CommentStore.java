package com.torleto.client.storage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.entity.user.UserProfile;
import com.torleto.client.parser.PaperParser;

import java.util.HashMap;
import java.util.Map;

/**
 * The posts the app has loaded, kept by post id in the JSON the server sent, so that a post can be
 * shown again when the server answers "not modified" and so that counts changed on this device
 * (praises, comments, votes) stay with the stored copy.
 */
public class CommentStore {

    private static final Map<Long, JSONObject> POSTS = new HashMap<>();

    public static synchronized void save(UserProfile post, JSONObject json) {
        if (post != null && json != null) {
            POSTS.put(post.userId, json.clone());
        }
    }

    public static synchronized UserProfile load(long id) {
        JSONObject json = POSTS.get(id);
        UserProfile post = new UserProfile();
        return json != null && PaperParser.parsePaperChecked(json, post) ? post : null;
    }

    public static void updateLikeCount(long id, int count) {
        put(id, "praiseNum", count);
    }

    public static void updateCount(long id, int count) {
        put(id, "commentNum", count);
    }

    public static void saveVoteResult(long id, String votes) {
        put(id, "voteList", JSON.parseArray(votes));
    }

    private static synchronized void put(long id, String key, Object value) {
        JSONObject json = POSTS.get(id);
        if (json != null) {
            json.put(key, value);
        }
    }
}
