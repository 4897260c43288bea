package com.torleto.client.entity.contact;

public class ContactPage {
    public boolean paging;
    public java.util.List<Object> items;
}
