package com.torleto.client.model.param;

public class PaperPublishParam {
    public String cate;
    public int step;
    public String title;
    public String content;
    public String id;
    public String coverUrl;
    public String videoUrl;
    public String soundUrl;
    public String locationInfo;
    public double latitude;
    public String longitude;
    public String location;
    public String address;
}
