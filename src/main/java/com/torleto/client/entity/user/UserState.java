package com.torleto.client.entity.user;

import com.alibaba.fastjson.JSONObject;

/** The signed-in user's account state as the server pushes it ("state"). */
public class UserState {
    public int state;

    /** Reads "state"; false when there is no message or no state in it. */
    public boolean parse(JSONObject json) {
        if (json == null || !json.containsKey("state")) {
            return false;
        }
        state = json.getIntValue("state");
        return true;
    }
}
