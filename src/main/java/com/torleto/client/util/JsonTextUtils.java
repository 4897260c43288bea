package com.torleto.client.util;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

/** Text of an IM event: its "content" (the events that carry no "msg"). */
public class JsonTextUtils {

    public static String readMessage(JSONObject json) {
        return JsonUtils.getString(json, "content", "");
    }
}
