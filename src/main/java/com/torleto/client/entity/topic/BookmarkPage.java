package com.torleto.client.entity.topic;

public class BookmarkPage {
    public boolean paging;
    public java.util.List<Object> items;
}
