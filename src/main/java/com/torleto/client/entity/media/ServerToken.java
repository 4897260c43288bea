/*
 * Caches an upload server address with its token, the time it was obtained and a resource id, and
 * persists them as JSON under the keys id, server, token and t. isValid decides whether the cached
 * pair can be reused. parseJson and readFrom restore it from the toString output.
 */
package com.torleto.client.entity.media;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class ServerToken {
    public String server;

    public String token;
    public long time;
    public long id; // 此资源Id

    public static ServerToken fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            ServerToken serverToken = new ServerToken();
            if (serverToken.parseJson(json)) {
                return serverToken;
            }
        }
        return null;
    }

    public boolean isValid() {
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        if (TextUtils.isEmpty(this.token)) {
            return false;
        }
        // check expire
        long now = System.currentTimeMillis();
        // The comparison is strict: an age of exactly 7,000,000 ms still passes and 7,000,001
        // fails. A time of 0, which readFrom stores when "t" is missing, fails.
        if (now-this.time>7000000) { // 超过约1.94小时，就认为无效了，需要重新获取
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        // Nulls are written as empty strings, which isValid then rejects.
        jsonObject.put("server", server == null ? "" : server);
        jsonObject.put("token", token == null ? "" : token);
        jsonObject.put("t", time);
        return jsonObject.toString();
    }

    public boolean parseJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            return this.readFrom(jsonObject);
        } else {
            return false;
        }
    }

    /**
     * A null object returns false and leaves the fields untouched. Missing keys become 0 or "".
     */
    public boolean readFrom(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.id = JsonUtils.getLong(jsonObject, "id", (long) 0);
            this.server = JsonUtils.getString(jsonObject, "server", "");
            this.token = JsonUtils.getString(jsonObject, "token", "");
            this.time = JsonUtils.getLong(jsonObject, "t", (long) 0);
            return true;
        }
        return false;
    }
}
