package com.torleto.client.entity.room.detail;

public class TopicInfo {
    public long id;
    public String avatar;
    public String title;
    public String source;
    public String time;
    public int readState;
    public long coterieId;
    public String sortTime;
    public String likeCount;
    public String name;
    public String logoUrl;
    public String remark;
    public String iconUrl;
    public String resume;
    public String icoUrl;
    public int followNum;
    public int collectionNum;
    public int fineNum;
    public int paperNum;
    public int isTop;
    public int isRecomm;
    public String coverUrl;
    public long updateAt;
    public long createAt;
    public int status;
    public String leaderName;
    public String followCount;
    public String topicId;
    public String imageUrl;
}
