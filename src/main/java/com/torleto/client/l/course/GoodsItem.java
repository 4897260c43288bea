package com.torleto.client.l.course;

public class GoodsItem {
    public String groupType;
    public String id;
    public String title;
    public String price;
    public int originalPrice;
    public String priceLabel;
    public String discountLabel;
    public String subtitle;
    public String imageUrl;
    public String goodsId;
    public java.util.List<Object> payTypes;
    public String payTip;
    public String level;
    public String name;
    public String discount;
    public String iconUrl;
    public String colorHex;
    public int vipGrade;
    public String picUrl;
    public String shortTitle;
    public String content;
    public String bodySeo;
    public String titleSeo;
    public int salesMoney;
    public String payGateways;
    public int money;
    public String background;
}
