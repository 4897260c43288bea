package com.torleto.client.model.param;

public class RelationParam {
    public String nickName;
    public String phone;
    public String remark;
    public String relationModel;
    public String relationStatus;
    public String model;
    public String toUid;

    public String getModel() {
        return model;
    }

    public String getToUid() {
        return toUid;
    }

    public boolean isStatus() {
        return false;
    }
}
