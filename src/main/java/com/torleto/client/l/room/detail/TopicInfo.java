package com.torleto.client.l.room.detail;

public class TopicInfo {
    public String title;
    public String avatar;
    public String name;
    public String logoUrl;
    public String coverUrl;
    public long id;
    public String remark;
    public String source;
    public String time;
    public int readState;
    public String iconUrl;
    public long coterieId;
    public String topicId;
    public String imageUrl;
    public String sortTime;
    public String likeCount;
    public String resume;
    public String icoUrl;
    public int followNum;
    public int collectionNum;
    public int fineNum;
    public int paperNum;
    public int isTop;
    public int isRecomm;
    public long updateAt;
    public int createAt;
    public int status;
    public String leaderName;
    public String followCount;
}
