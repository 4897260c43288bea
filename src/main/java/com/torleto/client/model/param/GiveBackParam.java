package com.torleto.client.model.param;

public class GiveBackParam {
    public String model;
    public String source;
    public String tos;
    public long fromUid;
    public long orderId;

    public String getModel() {
        return model;
    }

    public String getSource() {
        return source;
    }

    public boolean isMulti() {
        return false;
    }

    public String getTos() {
        return tos;
    }

    public boolean isSingle() {
        return false;
    }

    public long getFromUid() {
        return fromUid;
    }

    public long getOrderId() {
        return orderId;
    }
}
