package appserver.endpoints;

import appserver.ApiServer;
import appserver.ApiServer.ApiError;
import appserver.ApiServer.Request;
import appserver.ServerState;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * Part of the app-server stand-in (see ApiServer): follows and the users' follow and fan counts,
 * the followers / following / visitors lists (model "follow", "fans", "lookMe"; other models such as
 * "praiseMe" are lists that nothing fills), the album (photo list, publishing, detail, removal)
 * and the avatar. Users are the records AccountEndpoints keeps in
 * ServerState; the lists are ServerState lists named "follows:<uid>", "fans:<uid>",
 * "visitors:<uid>" (a visit is recorded when a user asks for another's profile, getInfoDetails.php:
 * the latest visit of each visitor, newest first) and "album:<uid>".
 */
public class ProfileEndpoints implements ApiServer.Endpoints {

    static final int PAGE_SIZE = 20;

    @Override
    public void register(ApiServer server) {
        ServerState state = server.state;

        // follow / unfollow (model "follow", status "true" or "false"); other models only answer
        ApiServer.Handler relation = req -> {
            JSONObject self = req.sessionUser();
            long me = self.getLongValue("uid");
            long to = req.getEncodedLong("toUid", 0L);
            JSONObject other = state.user(to);
            if (other == null || to == me) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such user");
            }
            String model = req.get("model", "follow");
            if ("follow".equals(model)) {
                boolean follow = isTrue(req.get("status", "true"));
                boolean was = contains(state.list("follows:" + me), to);
                if (follow && !was) {
                    state.list("follows:" + me).add(entry(state, to));
                    state.list("fans:" + to).add(entry(state, me));
                    // the follow notice (event 100005) to the followed user, from the notices account as a praise's
                    JSONObject notice = state.userInfo(me, "nickName", "headerUrl", "sex");
                    notice.put("status", 1);
                    if (self.getString("nickName") != null) {
                        notice.put("msg", self.getString("nickName") + " followed you");
                    }
                    NoticeEndpoints.send(NoticeEndpoints.COMMENT_ACCOUNT, to, 100005, notice);
                } else if (!follow && was) {
                    remove(state.list("follows:" + me), to);
                    remove(state.list("fans:" + to), me);
                }
                updateCounts(state, me);
                updateCounts(state, to);
            }
            JSONObject result = new JSONObject(true);
            result.put("toUid", to);
            result.put("followed", contains(state.list("follows:" + me), to));
            result.put("fans", state.list("fans:" + to).size());
            return result;
        };
        server.route("/apps/user/setRelationUser.php", relation);

        // a page of followers ("fans"), followed users ("follow") or visitors ("visitor")
        server.route("/apps/user/getRelationUserList.php", req -> {
            long me = req.uid();
            String model = req.get("model", "follow");
            String name = model.startsWith("fan") ? "fans:" : model.startsWith("visit") || "lookMe".equals(model)
                    ? "visitors:" : "follow".equals(model) ? "follows:" : model + ":";
            return page(state.list(name + me), (int) req.getEncodedLong("offset", 0L));
        });

        // the photos of a user (key), newest first
        server.route("/apps/album/getPhotoList.php", req -> {
            long uid = req.getEncodedLong("key", req.uid());
            return page(state.list("album:" + uid), (int) req.getEncodedLong("offset", 0L));
        });

        // publishing: step 1 asks for an upload token, step 2 brings the uploaded media's url, step 3
        // settles the price; the photo is in the album from step 2 on
        server.route("/apps/album/publishPhoto.php", req -> {
            long me = req.uid();
            int step = req.getInt("step", 2);
            if (step == 1) {
                return MiscEndpoints.uploadToken(req, 0L);
            }
            long id = req.getEncodedLong("id", 0L);
            List<JSONObject> album = state.list("album:" + me);
            JSONObject photo = id > 0 ? ServerState.find(album, id) : null;
            if (id > 0 && photo == null) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such photo");
            }
            if (photo == null) {
                photo = new JSONObject(true);
                photo.put("id", state.nextId());
                photo.put("uid", me);
                photo.put("createAt", System.currentTimeMillis() / 1000L);
                photo.put("updateAt", photo.getLongValue("createAt"));
            }
            if (req.has("content")) {
                photo.put("content", req.get("content"));
                // the description as the album lists and the detail page read it
                photo.put("remark", req.get("content"));
            }
            if (req.has("isCharge")) {
                photo.put("isCharge", isTrue(req.get("isCharge")) ? 1 : 0);
                photo.put("money", req.getInt("money", 0));
            }
            if (step == 2) {
                String url = req.require("mediaUrl");
                photo.put("url", url);
                photo.put("mediaUrl", url);
                if (ServerState.find(album, photo.getLongValue("id")) == null) {
                    album.add(0, photo);
                }
                req.msg = "Your photo is in your album";
            }
            return photo;
        });

        server.route("/apps/album/getAlbumDetial.php", req -> {
            return albumPhoto(state, req.getEncodedLong("id", 0L));
        });

        // removes one of the user's own photos
        server.route("/apps/album/closeAlbumItem.php", req -> {
            long me = req.uid();
            long id = req.getEncodedLong("albumId", 0L);
            if (!remove(state.list("album:" + me), id, "id")) {
                throw new ApiError(ApiServer.NOT_FOUND, "no such photo");
            }
            return null;
        });

        // avatar: step 1 answers an upload token, step 2 brings the uploaded picture's url
        server.route("/apps/user/setHeader.php", req -> {
            JSONObject self = req.sessionUser();
            if (req.getInt("step", 1) == 2) {
                self.put("avatarUrl", req.require("url"));
                self.put("headerUrl", req.get("url"));
                req.msg = "Your avatar is changed";
                return AccountEndpoints.publicUser(self);
            }
            // step 1 hands out the upload token for the picture
            return MiscEndpoints.uploadToken(req, 0L);
        });
    }

    /** The signed-in user opened another's profile: that visitor moves to the top of the visited user's list. */
    static void recordVisit(ServerState state, JSONObject self, JSONObject visited) {
        long me = self.getLongValue("uid");
        long uid = visited.getLongValue("uid");
        if (me != uid) {
            List<JSONObject> visitors = state.list("visitors:" + uid);
            synchronized (visitors) {
                remove(visitors, me);
                visitors.add(0, entry(state, me));
            }
        }
    }

    /** The album photo of that id, whoever's album holds it; refused when there is none. */
    static JSONObject albumPhoto(ServerState state, long id) throws ApiError {
        JSONObject photo = albumPhotoOrNull(state, id);
        if (photo == null) {
            throw new ApiError(ApiServer.NOT_FOUND, "no such photo");
        }
        return photo;
    }

    static JSONObject albumPhotoOrNull(ServerState state, long id) {
        for (JSONObject user : state.users.values()) {
            JSONObject photo = ServerState.find(state.list("album:" + user.getLongValue("uid")), id);
            if (photo != null) {
                return photo;
            }
        }
        return null;
    }

    private static boolean isTrue(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    /**
     * A list record for a user: uid, nickname and avatar as they stand now, the user's public record
     * as "userInfo" and the time it was made as "updateAt" (the app's cursor).
     */
    private static JSONObject entry(ServerState state, long uid) {
        JSONObject user = state.user(uid);
        JSONObject e = new JSONObject(true);
        e.put("uid", uid);
        e.put("nickName", user == null ? "" : user.getString("nickName"));
        e.put("avatarUrl", user == null ? "" : user.getString("avatarUrl"));
        e.put("at", System.currentTimeMillis() / 1000L);
        e.put("updateAt", e.getLongValue("at"));
        e.put("userInfo", user == null ? null : AccountEndpoints.publicUser(user));
        return e;
    }

    private static void updateCounts(ServerState state, long uid) {
        JSONObject user = state.user(uid);
        user.put("follows", state.list("follows:" + uid).size());
        user.put("fans", state.list("fans:" + uid).size());
        // the names the app's profile reads (UserInfoParser: followNum, fansNum)
        user.put("followNum", user.getIntValue("follows"));
        user.put("fansNum", user.getIntValue("fans"));
    }

    private static JSONObject page(List<JSONObject> list, int offset) {
        JSONObject result = new JSONObject(true);
        result.put("list", ServerState.page(list, offset, PAGE_SIZE));
        result.put("total", list.size());
        result.put("hasMore", offset + PAGE_SIZE < list.size());
        result.put("offset", Math.min(list.size(), offset + PAGE_SIZE));
        // the counter the app reads: rows in all, and whether a further page can be pulled
        JSONObject reckon = new JSONObject(true);
        reckon.put("count", list.size());
        reckon.put("pull", offset + PAGE_SIZE < list.size());
        result.put("reckon", reckon);
        return result;
    }

    private static boolean contains(List<JSONObject> list, long uid) {
        synchronized (list) {
            for (JSONObject e : list) {
                if (e.getLongValue("uid") == uid) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean remove(List<JSONObject> list, long uid) {
        return remove(list, uid, "uid");
    }

    private static boolean remove(List<JSONObject> list, long value, String key) {
        synchronized (list) {
            return list.removeIf(e -> e.getLongValue(key) == value);
        }
    }
}
