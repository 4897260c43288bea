package appserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the app-server stand-in (see ApiServer): everything the server knows, in memory, filled
 * only by requests. Users are JSONObjects keyed by uid (fields as the app's parsers read them);
 * other parts keep their records in named lists ({@link #list(String)}) and counters.
 */
public class ServerState {

    /** How long a session lasts, in milliseconds. */
    public long sessionMillis = 24L * 3600L * 1000L;

    private final AtomicLong ids = new AtomicLong(10000);
    private final SecureRandom random = new SecureRandom();
    public final Map<Long, JSONObject> users = new ConcurrentHashMap<>();
    /** phone (login name) to uid */
    private final Map<String, Long> names = new ConcurrentHashMap<>();
    /** token to session {uid, expiresAt} */
    private final Map<String, long[]> sessions = new ConcurrentHashMap<>();
    /** tokens that were ended (logout or a newer login) */
    private final Map<String, Boolean> ended = new ConcurrentHashMap<>();
    /** token to the install (the login's udid) it was given to */
    private final Map<String, String> installs = new ConcurrentHashMap<>();
    /** Settings the config, upgrade and shield endpoints answer with; a test may change them. */
    public final JSONObject config = new JSONObject(true);
    /** phone to the verification code last sent */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, List<JSONObject>> lists = new ConcurrentHashMap<>();
    private final Map<String, AtomicLong> counters = new ConcurrentHashMap<>();

    public ServerState() {
        JSONObject upgrade = new JSONObject(true);
        upgrade.put("status", 0);
        upgrade.put("msg", "");
        config.put("upgrate", upgrade);
        config.put("testTryHs", 0);
        config.put("testTryHcs", 0);
        // The app's settings (ResponseParser.parseAppConfig reads them from "config"): rankType is
        // the rank screen's kind, 0 all-time ranks only, 1 with the day/week/month period tabs,
        // 2 also the god/goddess ranks.
        JSONObject settings = new JSONObject(true);
        settings.put("rankType", 1);
        // the coins a chat unlock needs in the balance (PrivateChatView.showUnlockDialog), and the
        // chat quota "chatd" inside "social", packed as the app unpacks it (safeLv 0: Base64):
        // quota mode|quota limit|free messages to a priced partner|first send interval|send
        // interval|text counter|subscribe mode (PrivateChatView.initQuota)
        settings.put("awxm", 1000);
        settings.put("social", java.util.Base64.getEncoder().encodeToString(
                "{\"chatd\":\"1|10|3|0|0|0|1\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        config.put("config", settings);
        // The home header's entries (SoulMatchItemLayout kinds, laid out in pairs): 1 the random
        // match, 2 the own card, 3 find friends, 4 users by tag.
        config.put("funbtns", new com.alibaba.fastjson.JSONArray(java.util.Arrays.asList(1, 2, 3, 4)));
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    public synchronized JSONObject addUser(String phone, String password) {
        long uid = nextId();
        JSONObject user = new JSONObject(true);
        user.put("uid", uid);
        user.put("phone", phone);
        user.put("pwd", password);
        user.put("regAt", System.currentTimeMillis() / 1000L);
        user.put("level", 1); // a new user's level (the Lv badge); every user row carries it
        users.put(uid, user);
        names.put(phone, uid);
        return user;
    }

    /** Gives the user a new phone, the name it signs in with; the old one signs in no more. */
    public synchronized void setPhone(JSONObject user, String phone) {
        String old = user.getString("phone");
        if (old != null) {
            names.remove(old);
        }
        user.put("phone", phone);
        names.put(phone, user.getLongValue("uid"));
    }

    public JSONObject userByName(String phone) {
        Long uid = phone == null ? null : names.get(phone);
        return uid == null ? null : users.get(uid);
    }

    public JSONObject user(long uid) {
        return users.get(uid);
    }

    /** Gives the user a new session; the user's earlier sessions end. */
    public synchronized String login(long uid) {
        return login(uid, null);
    }

    /**
     * Gives the user a new session for the install (null: none named); the user's earlier sessions
     * end, but those this install was given: its requests that each log in again after an expired
     * session go on with them.
     */
    public synchronized String login(long uid, String install) {
        for (Map.Entry<String, long[]> e : sessions.entrySet()) {
            if (e.getValue()[0] == uid && (install == null || !install.equals(installs.get(e.getKey())))) {
                ended.put(e.getKey(), Boolean.TRUE);
                sessions.remove(e.getKey());
            }
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) {
            token.append(String.format("%02x", x));
        }
        sessions.put(token.toString(), new long[] {uid, System.currentTimeMillis() + sessionMillis});
        if (install != null) {
            installs.put(token.toString(), install);
        }
        return token.toString();
    }

    public void logout(String token) {
        if (token != null && sessions.remove(token) != null) {
            ended.put(token, Boolean.TRUE);
        }
    }

    /** Makes a session expire now (as time passing would). */
    public void expire(String token) {
        long[] s = token == null ? null : sessions.get(token);
        if (s != null) {
            s[1] = 0;
        }
    }

    public boolean isExpired(String token) {
        long[] s = token == null ? null : sessions.get(token);
        return s != null && s[1] <= System.currentTimeMillis();
    }

    /** The user whose live session the UID and TOKEN headers name, or null. */
    public JSONObject sessionUser(String uid, String token) {
        long[] s = token == null ? null : sessions.get(token);
        if (s == null || s[1] <= System.currentTimeMillis() || !String.valueOf(s[0]).equals(uid)) {
            return null;
        }
        return users.get(s[0]);
    }

    /** Makes a 6-digit code for the phone and returns it (the caller logs it). */
    public String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** True when the code is the one last sent to the phone; a code is used once. */
    public boolean checkCode(String phone, String code) {
        String sent = phone == null ? null : codes.get(phone);
        if (sent != null && sent.equals(code)) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    /** A named list of records, created empty on first use. */
    public List<JSONObject> list(String name) {
        return lists.computeIfAbsent(name, k -> java.util.Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** A copy of a named list, taken under its lock, to read while requests change the list. */
    public List<JSONObject> snapshot(String name) {
        List<JSONObject> list = list(name);
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    /** The record of the list with that "id", or null. */
    public static JSONObject find(List<JSONObject> list, long id) {
        synchronized (list) {
            for (JSONObject e : list) {
                if (e.getLongValue("id") == id) {
                    return e;
                }
            }
        }
        return null;
    }

    /** A user as list rows and comments carry it ("userInfo"): the uid and those of the keys the user holds. */
    public JSONObject userInfo(long uid, String... keys) {
        JSONObject user = user(uid);
        JSONObject info = new JSONObject(true);
        info.put("uid", uid);
        if (user != null) {
            for (String key : keys) {
                if (user.containsKey(key)) {
                    info.put(key, user.get(key));
                }
            }
        }
        return info;
    }

    public long count(String name, long delta) {
        return counters.computeIfAbsent(name, k -> new AtomicLong()).addAndGet(delta);
    }

    /** One page of a list: {@code size} records from {@code offset}, as a JSONArray. */
    public static JSONArray page(List<JSONObject> list, int offset, int size) {
        JSONArray out = new JSONArray();
        synchronized (list) {
            for (int i = Math.max(0, offset); i < list.size() && out.size() < size; i++) {
                out.add(list.get(i));
            }
        }
        return out;
    }

    /**
     * The answer of a paged list: "list" (the page, from offset) and its counter "reckon" ({count:
     * the page's size, pull: whether rows follow it}); total is the number of rows in all.
     */
    public static JSONObject pageAnswer(JSONArray list, int offset, int total) {
        JSONObject reckon = new JSONObject(true);
        reckon.put("count", list.size());
        reckon.put("pull", offset + list.size() < total);
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("reckon", reckon);
        return out;
    }

    /**
     * A user list's page answer as RecordApi.loadListWithHash reads it: pageAnswer with the list's
     * size in "reckon" and the next page's offset as "hashToken".
     */
    public static JSONObject hashPageAnswer(JSONArray list, int offset, int total) {
        JSONObject out = pageAnswer(list, offset, total);
        out.getJSONObject("reckon").put("size", total);
        out.put("hashToken", String.valueOf(offset + list.size()));
        return out;
    }
}
