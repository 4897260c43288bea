package app.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe reads from fastjson objects: a missing object, key or unreadable value gives the
 * default the caller names (null for objects, "" for getString without a default). Parsing never
 * throws; malformed text gives null.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    private static Object value(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        return json.get(key);
    }

    public static String getString(JSONObject json, String key, String def) {
        Object v = value(json, key);
        return v == null ? def : v.toString();
    }

    /** The value as text, or null when the key is missing (as fastjson's getString). */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String optString(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    public static String optString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String getJsonString(JSONObject json, String key) {
        return getString(json, key, null);
    }

    public static String get(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    public static Integer getInt(JSONObject json, String key, int def) {
        Object v = value(json, key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        return v == null ? def : StringUtils.parseInt(v.toString(), def);
    }

    public static Integer get(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static int getInteger(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static Long getLong(JSONObject json, String key, long def) {
        Object v = value(json, key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null ? def : StringUtils.parseLong(v.toString(), def);
    }

    public static Long get(JSONObject json, String key, long def) {
        return getLong(json, key, def);
    }

    public static Double getDouble(JSONObject json, String key, double def) {
        Object v = value(json, key);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        return v == null ? def : StringUtils.parseDouble(v.toString(), def);
    }

    public static Double get(JSONObject json, String key, double def) {
        return getDouble(json, key, def);
    }

    public static Float getFloat(JSONObject json, String key, float def) {
        return (float) (double) getDouble(json, key, def);
    }

    public static Float get(JSONObject json, String key, Float def) {
        Object v = value(json, key);
        if (v == null) {
            return def;
        }
        return getFloat(json, key, def == null ? 0f : def);
    }

    public static Float get(JSONObject json, String key, float def) {
        return getFloat(json, key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        Object v = value(json, key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v == null ? def : StringUtils.parseBoolean(v.toString());
    }

    public static boolean optBoolean(JSONObject json, String key, boolean def) {
        return getBoolean(json, key, def);
    }

    /** The object under the key; an object stored as JSON text is parsed. */
    public static JSONObject getJsonObject(JSONObject json, String key) {
        Object v = value(json, key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v instanceof String) {
            return parseObject((String) v);
        }
        if (v instanceof java.util.Map) {
            return new JSONObject((java.util.Map<String, Object>) v);
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        return getJsonObject(json, key);
    }

    /** The array under the key; an array stored as JSON text is parsed. */
    public static JSONArray getJsonArray(JSONObject json, String key) {
        Object v = value(json, key);
        if (v instanceof JSONArray) {
            return (JSONArray) v;
        }
        if (v instanceof String) {
            return parseArray((String) v);
        }
        if (v instanceof List) {
            return new JSONArray((List<Object>) v);
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return getJsonArray(json, key);
    }

    /** An object or an array under the key, or null. */
    public static JSON getJson(JSONObject json, String key) {
        Object v = value(json, key);
        if (v instanceof JSON) {
            return (JSON) v;
        }
        if (v instanceof String) {
            return parse((String) v);
        }
        return null;
    }

    public static JSONObject getJsonObject(JSONArray array, int index) {
        if (array == null || index < 0 || index >= array.size()) {
            return null;
        }
        Object v = array.get(index);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v instanceof String) {
            return parseObject((String) v);
        }
        return null;
    }

    public static JSONObject getJSONObject(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getJsonObjectAt(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject objectAt(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getItem(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    public static JSONObject getArrayItem(JSONArray array, int index) {
        return getJsonObject(array, index);
    }

    /** The array under the key as texts; null entries are left out. */
    public static List<String> getStringList(JSONObject json, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = getJsonArray(json, key);
        if (array != null) {
            for (Object o : array) {
                if (o != null) {
                    list.add(o.toString());
                }
            }
        }
        return list;
    }

    public static JSONObject put(JSONObject json, String key, Object value) {
        if (json != null && key != null) {
            json.put(key, value);
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    public static <T extends JSON> T parse(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            Object o = JSON.parse(text);
            return o instanceof JSON ? (T) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONObject parseObject(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONObject parseJsonObject(String text) {
        return parseObject(text);
    }

    public static JSONObject parseJSONObject(String text) {
        return parseObject(text);
    }

    public static JSONObject parseJson(String text) {
        return parseObject(text);
    }

    public static JSONObject toJsonObject(String text) {
        return parseObject(text);
    }

    public static JSONArray parseArray(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return JSON.parseArray(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static JSONArray getJsonArray(String text) {
        return parseArray(text);
    }

    public static JSONArray toJsonArray(String text) {
        return parseArray(text);
    }

    public static <T> T parseObject(String text, Class<T> type) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T fromJson(String text, Class<T> type) {
        return parseObject(text, type);
    }

    public static <T> T parse(String text, Class<T> type) {
        return parseObject(text, type);
    }

    public static <T> List<T> parseList(String text, Class<T> type) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        try {
            return JSON.parseArray(text, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return value == null ? null : JSON.toJSONString(value);
    }

    public static String toJsonString(Object value) {
        return toJson(value);
    }

    public static String toJSONString(Object value) {
        return toJson(value);
    }

    /** The whole file parsed as a JSON object, or null when it cannot be read or parsed. */
    public static JSONObject readFile(String path) {
        return parseObject(readText(path));
    }

    static String readText(String path) {
        if (path == null) {
            return null;
        }
        File f = new File(path);
        if (!f.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static JSONObject readFromFile(String path) {
        return readFile(path);
    }

    public static JSONObject fromFile(String path) {
        return readFile(path);
    }
}
