package com.torleto.client.model.param;

public class GiveBackParam {
    public String model;
    public String source;
    public String tos;
    public String fromUid;
    public String orderId;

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

    public String getFromUid() {
        return fromUid;
    }

    public String getOrderId() {
        return orderId;
    }
}
