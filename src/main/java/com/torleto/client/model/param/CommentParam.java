package com.torleto.client.model.param;

public class CommentParam {
    public String php;
    public long id;
    public int step;
    public String content;
    public long commentId;
    public String mediaList;
    public long parentId;
    public String method;
    public int anonymous;

    public long getId() {
        return id;
    }

    public int getStep() {
        return step;
    }

    public String getContent() {
        return content;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getMediaList() {
        return mediaList;
    }

    public long getParentId() {
        return parentId;
    }

    public String getMethod() {
        return method;
    }

    public int getAnonymous() {
        return anonymous;
    }
}
