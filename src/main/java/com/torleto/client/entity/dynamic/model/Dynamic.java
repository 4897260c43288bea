package com.torleto.client.entity.dynamic.model;

public class Dynamic {
    public String content;
}
