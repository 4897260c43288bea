package com.torleto.client.model.param;

public class UserFollowParam {
    public int position;
    public String userId;

    public String getUserId() {
        return userId;
    }

    public boolean isFollow() {
        return false;
    }
}
