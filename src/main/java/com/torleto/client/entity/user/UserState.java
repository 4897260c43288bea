package com.torleto.client.entity.user;

public class UserState {
    public String state;

    public void parse(Object arg0) {
    }
}
