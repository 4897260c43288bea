package com.torleto.client.entity.order;

public class OrderPage {
    public String paging;
    public java.util.List<Object> items;
}
