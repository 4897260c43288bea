package com.torleto.client.model.param;

/** Follow or unfollow one user; build() fixes the flag value sent. */
public class FollowParam {
    public long uid;
    public boolean follow;
    public int value;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void build() {
        value = follow ? 1 : 0;
    }
}
