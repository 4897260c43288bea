package com.torleto.client.entity.room.detail;

public class CotericPaperDetail {
    public java.util.List<String> covers;
    public String address;
    public com.torleto.client.data.user.UserInfo2 userInfo;
    public int status;
    public long createAt;
    public long updateAt;
    public int isRecomm;
    public int isHot;
    public int isTop;
    public int isFine;
    public int readNum;
    public int collectionNum;
    public int praiseNum;
    public int commentNum;
    public String soundUrl;
    public String videoUrl;
    public String resume;
    public long topicId;
    public long userId;
    public int secondTag;
    public int thirdTag;
    public int firstTag;
    public String title;
    public String cursorTime;
    public long id;
    public String defaultValue;
    /** The post's position ("la", "lo"); 200 when unknown. */
    public double latitude = 200.0, longitude = 200.0;
}
