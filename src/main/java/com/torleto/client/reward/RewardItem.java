/*
 * Carries one reward's title, content, icon, link, VIP grade, day count and three amounts: gold
 * bean, gold value and profit. RewardList sets these while parsing. The amounts start at 0, so an
 * item built by the object parser holds a single non-zero amount and leaves its text fields null.
 */
package com.torleto.client.reward;

public class RewardItem {

    private String title;//标题
    private String content;//内容
    private String iconUrl;//图标地址
    private String link;//链接
    private int vipGrade = 0;//VIP等级
    private int day = 0;//天数


    /**
     * These four rates are public fields with no accessors here, and neither RewardList parser
     * sets them.
     */
    public float goldBeanRate;
    public float goldValueRate;
    public float profitRate;
    public float bonusRate;

    /**
     * Each amount stays 0 unless its setter runs, and RewardList calls each setter only for an
     * amount it parsed.
     */
    private float goldBean = 0;//金豆
    private float goldValue = 0;//金票
    private float profitValue = 0;//收益

    public String getContent() {
        return content;
    }

    public void setIconUrl(String pValue) {
        iconUrl = pValue;
    }

    public void setLink(String pValue) {
        link = pValue;
    }

    public void setTitle(String pValue) {
        title = pValue;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }

    public float getProfitValue() {
        return profitValue;
    }

    public String getTitle() {
        return title;
    }

    public int getVipGrade() {
        return vipGrade;
    }

    public void setContent(String pValue) {
        content = pValue;
    }

    public void setVipGrade(int pValue) {
        vipGrade = pValue;
    }

    public float getGoldBean() {
        return goldBean;
    }

    public float getGoldValue() {
        return goldValue;
    }

    public void setDay(int pValue) {
        day = pValue;
    }

    public int getDay() {
        return day;
    }

    public void setProfitValue(float pValue) {
        profitValue = pValue;
    }

    public void setGoldBean(float pValue) {
        goldBean = pValue;
    }

    public void setGoldValue(float pValue) {
        goldValue = pValue;
    }
}
