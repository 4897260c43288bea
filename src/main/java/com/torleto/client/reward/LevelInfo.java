/*
 * Holds a user's level, experience and stat values, currency counts, profit, and a link with its
 * button name. All of these are filled from one fastjson object by parseFields.
 */
package com.torleto.client.reward;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class LevelInfo {

    public int level;
    public float thisExpValue;//当前等级经验
    public float nextExpValue;//升级所需经验
    public float expValue;//经验
    public float charmValue;//魅力
    public float knowValue;//阅历
    public float activeValue;//活跃
    public int goldBean;//金豆
    public int goldValue;//金票
    public float profitMoney;//收益
    public String link;//　跳转的链接
    public String btnName;//　按钮名称


    /**
     * A null pJson leaves every field as it was. Otherwise each field is overwritten, and a
     * missing key sets it to 0, 0.0f or an empty string instead of keeping the old value. The
     * boxed numbers that JsonUtils returns are unboxed on assignment.
     */
    public void parseFields(JSONObject pJson) {
        if (pJson != null) {
            this.level = JsonUtils.getInt(pJson, "level", 0);
            this.thisExpValue = JsonUtils.getFloat(pJson, "thisExpValue", 0.0f);
            this.nextExpValue = JsonUtils.getFloat(pJson, "nextExpValue", 0.0f);
            this.expValue = JsonUtils.getFloat(pJson, "expValue", 0.0f);
            this.charmValue = JsonUtils.getFloat(pJson, "charmValue", 0.0f);
            // 财富值被读取但不保存
            JsonUtils.getFloat(pJson, "wealthValue", 0.0f).floatValue();
            this.knowValue = JsonUtils.getFloat(pJson, "knowValue", 0.0f);
            this.activeValue = JsonUtils.getFloat(pJson, "activeValue", 0.0f);
            this.goldBean = JsonUtils.getInt(pJson, "goldBean", 0);
            this.goldValue = JsonUtils.getInt(pJson, "goldValue", 0);
            this.profitMoney = JsonUtils.getFloat(pJson, "profitMoney", 0.0f);
            // link and btnName come out as empty strings, never null, after a parse.
            this.link = JsonUtils.getString(pJson, "link", "");
            this.btnName = JsonUtils.getString(pJson, "btnName", "");
        }
    }
}
