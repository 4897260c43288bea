package com.torleto.client.entity.paper;

public class Paper {
    public int state;
    public String title;
}
