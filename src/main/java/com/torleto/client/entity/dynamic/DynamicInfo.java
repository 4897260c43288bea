package com.torleto.client.entity.dynamic;

public class DynamicInfo {
    public String createdAt;
}
