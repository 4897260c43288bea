/*
 * Holds one task-completion record: module type, task name, a link and button name, experience and
 * stat values, currency and profit amounts, a creation time and an animation value. Every field is
 * filled by parseFields from a fastjson object.
 */
package com.torleto.client.reward;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class TaskDetail {//任务

    public int modelType;//模块类型
    public String taskName;//任务名称
    public String tagLink;//　跳转的链接
    public String btnName;//　按钮名称
    public float thisExpValue;//当前等级经验
    public float nextExpValue;//升级所需经验
    public float expValue;//经验
    public float charmValue;//魅力
    public float wealthValue;//财富
    public float knowValue;//阅历
    public float activeValue;//活跃
    public float goldBean;//金豆
    public float goldValue;//金票
    public float profitValue;//收益
    public long createAt;
    public int animation;

    /**
     * A null pJson keeps the current values. Otherwise every field is overwritten, and missing
     * keys give 0, 0L or an empty string. The link is read from the lowercase key "taglink",
     * unlike the "tagLink1" and "tagLink2" keys that RewardList reads.
     */
    public void parseFields(JSONObject pJson) {
        if (pJson != null) {
            this.modelType = JsonUtils.getInt(pJson, "modelType", 0);
            this.taskName = JsonUtils.getString(pJson, "taskName", "");
            this.thisExpValue = JsonUtils.getFloat(pJson, "thisExpValue", 0.0f);
            this.nextExpValue = JsonUtils.getFloat(pJson, "nextExpValue", 0.0f);
            this.expValue = JsonUtils.getFloat(pJson, "expValue", 0.0f);
            this.charmValue = JsonUtils.getFloat(pJson, "charmValue", 0.0f);
            this.wealthValue = JsonUtils.getFloat(pJson, "wealthValue", 0.0f);
            this.knowValue = JsonUtils.getFloat(pJson, "knowValue", 0.0f);
            this.activeValue = JsonUtils.getFloat(pJson, "activeValue", 0.0f);
            this.goldBean = JsonUtils.getFloat(pJson, "goldBean", 0.0f);
            this.goldValue = JsonUtils.getFloat(pJson, "goldValue", 0.0f);
            this.profitValue = JsonUtils.getFloat(pJson, "profitValue", 0.0f);
            this.tagLink = JsonUtils.getString(pJson, "taglink", "");
            this.btnName = JsonUtils.getString(pJson, "btnName", "");
            // createAt is the only long field, and it defaults to 0L when the key is absent.
            this.createAt = JsonUtils.getLong(pJson, "createAt", 0L);
            this.animation = JsonUtils.getInt(pJson, "animation", 0);
        }
    }
}
