package com.torleto.client.model.param;

public class FavoriteParam {
    public int count;
    public String postId;
    public String topicId;

    public boolean isPost() {
        return false;
    }

    public String getPostId() {
        return postId;
    }

    public boolean isFavorite() {
        return false;
    }

    public String getTopicId() {
        return topicId;
    }
}
