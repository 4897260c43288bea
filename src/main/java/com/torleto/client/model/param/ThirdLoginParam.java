package com.torleto.client.model.param;

public class ThirdLoginParam {
    public String method;
    public String oaType;
    public String openId;
    public String unionId;
    public String valCode;

    public String getMethod() {
        return method;
    }

    public String getOaType() {
        return oaType;
    }

    public boolean isCodeLogin() {
        return false;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getValCode() {
        return valCode;
    }
}
