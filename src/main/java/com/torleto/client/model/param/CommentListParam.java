package com.torleto.client.model.param;

public class CommentListParam {
    public String id;
    public String ownerUid;
    public String model;
    public String offset;
    public String dateTime;

    public String getId() {
        return id;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public String getModel() {
        return model;
    }

    public String getOffset() {
        return offset;
    }

    public String getDateTime() {
        return dateTime;
    }
}
