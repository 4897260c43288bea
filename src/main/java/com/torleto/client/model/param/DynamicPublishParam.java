package com.torleto.client.model.param;

public class DynamicPublishParam {
    public String userBirthday;
    public String voteList;
    public String locationInfo;
    public String step;
    public String id;
    public String content;
    public String convertUrl;
    public String imageList;
    public String mediaInfo;
    public String voteListJson;
    public String goRecomm;
    public String anonym;

    public String getStep() {
        return step;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getConvertUrl() {
        return convertUrl;
    }

    public String getImageList() {
        return imageList;
    }

    public String getMediaInfo() {
        return mediaInfo;
    }

    public String getVoteListJson() {
        return voteListJson;
    }

    public String getGoRecomm() {
        return goRecomm;
    }

    public String getAnonym() {
        return anonym;
    }
}
