package com.torleto.client.entity.topic.item;

public class Bookmark {
}
