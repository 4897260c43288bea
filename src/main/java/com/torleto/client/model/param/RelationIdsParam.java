package com.torleto.client.model.param;

public class RelationIdsParam {
    public String model;
    public String offset;
    public String pageSize;

    public String getModel() {
        return model;
    }

    public String getOffset() {
        return offset;
    }

    public String getPageSize() {
        return pageSize;
    }
}
