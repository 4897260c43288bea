package com.torleto.client.model.param;

public class ActionParam {
    public int type;
    public String id;
    public String index;
    public String status;

    public String getId() {
        return id;
    }

    public String getIndex() {
        return index;
    }

    public String getStatus() {
        return status;
    }
}
