package com.torleto.client.model.param;

/**
 * Plain field holder. Every field is null until the caller assigns it.
 */
public class OpenIdInfo {
    public String type;
    public String openId;
    public String userOpenId;
    public String code;
    public String unionId;
    /** Phone binding (phone, password) and password reset (name, userName, oldPassword, newPassword). */
    public String phone;
    public String password;
    public String name;
    public String userName;
    public String oldPassword;
    public String newPassword;
    public String avatar;
}
