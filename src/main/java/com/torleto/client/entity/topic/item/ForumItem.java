package com.torleto.client.entity.topic.item;

public class ForumItem {
    public String id;
    public String count;
}
