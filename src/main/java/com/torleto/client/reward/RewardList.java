/*
 * Builds a list of RewardItem objects from one of two server shapes. One is an array of full
 * reward entries. The other is one object holding button, title and remark text plus up to three
 * amounts. parseRewardObject sets type to 1, while parseRewardArray leaves it unchanged, so type
 * reads 0 only if the array parser alone has run. Parsing an array entry with a positive profit
 * also marks the wallet as new through TipsPreferences.
 */
package com.torleto.client.reward;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.storage.TipsPreferences;

import java.util.ArrayList;
import java.util.List;

public class RewardList {//奖励列表

    //0：按数组解析
    //1：按对象解析
    public int type = 0;

    //奖励标题
    public String title;
    //奖励描述
    public String remark;
    //按钮1链接
    public String tagLink1;
    //按钮1名称
    public String btnName1;
    //按钮2链接
    public String tagLink2;
    //按钮2名称
    public String btnName2;

    /**
     * Stays null if only parseRewardArray has run and it was given a null or empty array.
     * parseRewardObject always replaces this list, possibly with an empty one.
     */
    public List<RewardItem> rewards;

    //列表类型，按以下解析
    public void parseRewardArray(JSONArray pJson) {
        // A null or empty array leaves rewards untouched, including any list from an earlier
        // parse.
        if (pJson != null && pJson.size() > 0) {
            this.rewards = new ArrayList<RewardItem>();
            for (int i = 0; i < pJson.size(); i++) {
                JSONObject item = JsonUtils.getJsonObject(pJson, i);
                RewardItem pItem = new RewardItem();
                pItem.setTitle(JsonUtils.optString(item, "title"));
                pItem.setContent(JsonUtils.optString(item, "content"));
                // The icon is read from the key icoUrl, not iconUrl.
                pItem.setIconUrl(JsonUtils.optString(item, "icoUrl"));
                pItem.setLink(JsonUtils.optString(item, "link"));
                pItem.setVipGrade(JsonUtils.getInt(item, "vipGrade", 0).intValue());
                pItem.setDay(JsonUtils.getInt(item, "day", 0).intValue());
                pItem.setGoldBean(JsonUtils.getFloat(item, "goldBean", 0.0f).floatValue());
                pItem.setGoldValue(JsonUtils.getFloat(item, "goldValue", 0.0f).floatValue());
                float profitValue = JsonUtils.getFloat(item, "profitValue", 0.0f);
                pItem.setProfitValue(profitValue);
                // Any one item with profit above zero sets the wallet flag, and nothing here
                // clears it again.
                if (profitValue > 0.0f) {
                    TipsPreferences.setWalletNewStatus(true);
                }
                this.rewards.add(pItem);
            }
        }
    }

    //对象类型，按以下解析
    public void parseRewardObject(JSONObject pJson) {
        this.type = 1;
        this.tagLink1 = JsonUtils.getString(pJson, "tagLink1", "");
        this.btnName1 = JsonUtils.getString(pJson, "btnName1", "");
        this.tagLink2 = JsonUtils.getString(pJson, "tagLink2", "");
        this.btnName2 = JsonUtils.getString(pJson, "btnName2", "");

        this.title = JsonUtils.getString(pJson, "title", "");
        this.remark = JsonUtils.getString(pJson, "remark", "");

        // Always starts a fresh list, so earlier rewards are dropped even when all three amounts
        // are zero.
        this.rewards = new ArrayList<RewardItem>();

        // Each positive amount becomes its own item, in the order gold bean, gold value, profit,
        // and zero or negative amounts are skipped. For example, goldBean 5 with profitValue 1.2
        // gives two items: one with bean 5, then one with profit 1.2.
        float goldBean = JsonUtils.getFloat(pJson, "goldBean", 0.0f);
        if (goldBean > 0) {
            RewardItem pItem = new RewardItem();
            pItem.setGoldBean(goldBean);
            this.rewards.add(pItem);
        }

        float goldTicket = JsonUtils.getFloat(pJson, "goldValue", 0.0f);
        if (goldTicket > 0) {
            RewardItem pItem = new RewardItem();
            pItem.setGoldValue(goldTicket);
            this.rewards.add(pItem);
        }

        float profitValue = JsonUtils.getFloat(pJson, "profitValue", 0.0f);
        if (profitValue > 0) {
            RewardItem pItem = new RewardItem();
            pItem.setProfitValue(profitValue);
            this.rewards.add(pItem);
        }
    }

}
