package com.torleto.client.model.param;

public class PasswordParam {
    public String phone;
    public String password;
    public String code;
    public String userName;
    public String oldPassword;
}
