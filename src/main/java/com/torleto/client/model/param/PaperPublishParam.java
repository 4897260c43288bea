package com.torleto.client.model.param;

import com.torleto.client.l.location.PoiWrapper;

public class PaperPublishParam {
    public String cate;
    public int step;
    public String title;
    public String content;
    public String id;
    public String coverUrl;
    public String videoUrl;
    public String soundUrl;
    public PoiWrapper locationInfo;
    public double latitude;
    public double longitude;
    public String location;
    public String address;
}
