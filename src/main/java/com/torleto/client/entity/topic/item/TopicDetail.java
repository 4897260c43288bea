package com.torleto.client.entity.topic.item;

public class TopicDetail {
    public String id;
    public String count;
    public String replyCount;
    public String viewCount;
}
