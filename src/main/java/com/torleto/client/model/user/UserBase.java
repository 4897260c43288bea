package com.torleto.client.model.user;

public class UserBase {
    public String uid;
    public String name;

    public String getName() {
        return name;
    }
}
