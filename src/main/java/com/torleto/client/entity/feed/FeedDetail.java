package com.torleto.client.entity.feed;

public class FeedDetail {
    public String content;
}
