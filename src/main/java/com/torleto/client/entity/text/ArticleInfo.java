package com.torleto.client.entity.text;

public class ArticleInfo {
    public int secondTag;
    public int thirdTag;
    public int firstTag;
    public String title;
    public int score;
    public double offset;
    public String cover;
    public String articleId;
    public String subtitle;
    public String publishTime;
    public String likeCount;
    public String commentCount;
    public int secondFlag;
    public int thirdFlag;
    public int firstFlag;
    public long id;
    public long uid;
    public long cate;
    public String resume;
    public String coverUrl;
    public String videoUrl;
    public String soundUrl;
    public int commentNum;
    public int collectionNum;
    public int thinkNum;
    public String cateTag;
    public int isFine;
    public int isTop;
    public int isRecomm;
    public double latitude;
    public double longitude;
    public String location;
    public long updateAt;
    public long createAt;
}
