package com.torleto.client.model.param;

public class CommentParam {
    public String php;
    public String id;
    public String step;
    public String content;
    public String commentId;
    public String mediaList;
    public String parentId;
    public String method;
    public String anonymous;

    public String getId() {
        return id;
    }

    public String getStep() {
        return step;
    }

    public String getContent() {
        return content;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getMediaList() {
        return mediaList;
    }

    public String getParentId() {
        return parentId;
    }

    public String getMethod() {
        return method;
    }

    public String getAnonymous() {
        return anonymous;
    }
}
