package com.torleto.client.entity.web;

public class WebDialogInfo {
    public String link;
    public String height;
}
