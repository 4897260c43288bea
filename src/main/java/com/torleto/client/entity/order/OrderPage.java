package com.torleto.client.entity.order;

public class OrderPage {
    public boolean paging;
    public java.util.List<Object> items;
}
