package com.torleto.client.model.user;

public class UserInfo {
    public int status;
    public String price;
    public int cashCallState;
}
