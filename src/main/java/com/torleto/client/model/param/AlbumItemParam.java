package com.torleto.client.model.param;

public class AlbumItemParam {
    public String method;
    public String id;
    public String model;
    public long commentId;
    public String status;

    public String getMethod() {
        return method;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public boolean hasCommentId() {
        return false;
    }

    public long getCommentId() {
        return commentId;
    }

    public String getStatus() {
        return status;
    }
}
