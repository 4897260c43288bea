package com.torleto.client.entity.topic;

public class BookmarkPage {
    public String paging;
    public java.util.List<Object> items;
}
