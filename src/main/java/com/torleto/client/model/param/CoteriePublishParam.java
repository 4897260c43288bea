package com.torleto.client.model.param;

public class CoteriePublishParam {
    public String topicId;
    public int step;
    public String title;
    public String content;
    public String voteList;
    public String id;
    public String coverList;
    public String userBirthday;
    public String locationInfo;
    public double latitude;
    public String longitude;
    public String locationTag;
    public String location;
    public String address;
    public String goRecomm;
    public String original;
    public String voteListJson;
    public String coverUrls;

    public String getVoteListJson() {
        return voteListJson;
    }

    public String getCoverUrls() {
        return coverUrls;
    }
}
