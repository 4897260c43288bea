package com.torleto.client.entity.contact;

public class ContactPage {
    public String paging;
    public java.util.List<Object> items;
}
