package com.torleto.client.data.user;

public class ContactInfoFull {
    public String userType;
}
