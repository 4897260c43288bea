package com.torleto.client.data.rank;

public class GuardItem {
    public String item;
}
