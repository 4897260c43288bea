package com.torleto.client.model.param;

public class CollectionParam {
    public String id;
    public String model;
    public String status;

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getStatus() {
        return status;
    }
}
