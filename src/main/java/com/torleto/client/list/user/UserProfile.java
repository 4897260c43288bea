package com.torleto.client.list.user;

public class UserProfile {
    public java.util.List<Object> medals;
}
