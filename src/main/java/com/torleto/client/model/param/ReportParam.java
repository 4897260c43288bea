package com.torleto.client.model.param;

public class ReportParam {
    public String type;
    public int step;
    public int source;
    public long key;
    public String content;
    public String phone;
    public long id;
    public String mediaList;
    public String qq;
    public String weixin;
    public String contact;

    public String getType() {
        return type;
    }

    public int getStep() {
        return step;
    }

    public int getSource() {
        return source;
    }

    public long getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getPhone() {
        return phone;
    }

    public long getId() {
        return id;
    }

    public String getMediaList() {
        return mediaList;
    }

    public String getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getContact() {
        return contact;
    }
}
