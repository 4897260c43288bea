package com.torleto.client.model.param;

public class ReportParam {
    public String type;
    public String step;
    public String source;
    public String key;
    public String content;
    public String phone;
    public String id;
    public String mediaList;
    public String qq;
    public String weixin;
    public String contact;

    public String getType() {
        return type;
    }

    public String getStep() {
        return step;
    }

    public String getSource() {
        return source;
    }

    public String getKey() {
        return key;
    }

    public String getContent() {
        return content;
    }

    public String getPhone() {
        return phone;
    }

    public String getId() {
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
