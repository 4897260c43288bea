package com.torleto.client.entity.visitor;

import com.alibaba.fastjson.JSONObject;

/** One visit to the signed-in user's profile, as the server pushes it. */
public class VisitorInfo {
    public long uid;
    public String nickName;
    public String avatar;
    public long time;

    public boolean parse(JSONObject json) {
        if (json == null) {
            return false;
        }
        uid = json.getLongValue("uid");
        nickName = json.getString("nickName");
        avatar = json.getString("avatar");
        time = json.getLongValue("time");
        return true;
    }
}
