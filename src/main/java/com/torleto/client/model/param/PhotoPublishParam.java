package com.torleto.client.model.param;

public class PhotoPublishParam {
    public int step;
    public String isCharge;
    public String money;
    public String content;
    public String mediaUrl;
    public String id;
    public String mediaKey;

    public String getId() {
        return id;
    }

    public String getMediaKey() {
        return mediaKey;
    }
}
