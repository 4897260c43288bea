package com.torleto.client.entity.topic;

public class TopicPage {
    public java.util.List<Object> items;
    public String paging;
}
