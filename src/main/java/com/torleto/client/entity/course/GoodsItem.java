package com.torleto.client.entity.course;

public class GoodsItem {
    public int vipGrade;
    public long id;
    public String picUrl;
    public String shortTitle;
    public String content;
    public String bodySeo;
    public String titleSeo;
    public int salesMoney;
    public java.util.List<String> payGateways;
    public int money;
    public String background;
    public java.util.List<Object> payTypes;
    public String level;
    public String goodsId;
    public String payTip;
    public String groupType;
    public String price;
    public int originalPrice;
    public String priceLabel;
    public String discountLabel;
    public String subtitle;
    public String imageUrl;
    public String name;
    public String discount;
    public String iconUrl;
    public String colorHex;
}
