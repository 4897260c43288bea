package com.torleto.client.list;

public class FeedFilter {
}
