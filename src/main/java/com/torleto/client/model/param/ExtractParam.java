package com.torleto.client.model.param;

public class ExtractParam {
    public String money;
    public String password;
    public String remark;

    public String getMoney() {
        return money;
    }

    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }
}
