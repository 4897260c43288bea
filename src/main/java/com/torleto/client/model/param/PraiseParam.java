package com.torleto.client.model.param;

public class PraiseParam {
    public String id;
    public String model;
    public String commentId;
    public String status;

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getStatus() {
        return status;
    }
}
