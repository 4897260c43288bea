package com.torleto.client.entity.visitor;

public class VisitorInfo {

    public void parse(Object arg0) {
    }
}
