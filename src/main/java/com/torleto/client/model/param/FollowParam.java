package com.torleto.client.model.param;

/** Follow or unfollow one user: the relation request's parameters under the names the user bar calls. */
public class FollowParam extends RelationParams {

    public void setUid(long uid) {
        setId(uid);
    }

    public void setFollow(boolean follow) {
        setFlagged(follow);
    }

    /** Fixes the relation model as "follow". */
    public void build() {
        setFollow();
    }
}
