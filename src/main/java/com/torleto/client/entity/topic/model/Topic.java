package com.torleto.client.entity.topic.model;

public class Topic {
    public String content;
}
