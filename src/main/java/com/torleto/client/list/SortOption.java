package com.torleto.client.list;

public class SortOption {

    public int mode;

    public String label;

    public int order;

}
