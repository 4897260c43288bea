package com.torleto.client.model.param;

public class BindParam {
    public String userName;
    public String bindValue;
    public String password;
    public String code;
    public String model;

    public String getModel() {
        return model;
    }
}
