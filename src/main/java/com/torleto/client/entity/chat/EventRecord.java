package com.torleto.client.entity.chat;

public class EventRecord {
    public String uid;
    public String extra;
}
