package com.torleto.client.list.user;

public class CallUserInfo {
    public String options;
    public String avatar;
    public String price;

    public void displayName(Object arg0) {
    }
}
