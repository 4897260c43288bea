/*
 * Holds one task's id, text, icon, limits, counters, progress and reward amounts, almost all of
 * them reached through getters and setters. parseLimits fills only the id and the three count
 * fields from JSON. Title, link, icon, rewards, progress, ratio and bonus must be set separately
 * through their setters.
 */
package com.torleto.client.reward;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;

public class Task {//任务

    private int taskId;//任务ID
    private String title;//标题
    private String link;//链接
    private String iconUrl;//图标地址
    /**
     * maxLimit, completeLimit and current are the counts that parseLimits reads. Nothing here
     * checks that current stays within either limit.
     */
    private int maxLimit;//最大上限
    private float rewardBean;//奖励金豆
    private float rewardValue;//奖励金票
    private int completeLimit;//完成上限
    private int current;//当前次数

    /**
     * progressRate is a float kept apart from the int progress. Neither value is derived here from
     * current or from the limits.
     */
    private float progressRate;
    private int progress;
    private float ratio;//占比

    private int bonus;//奖励
    
    public Task() {
        
    }

    public void setLink(String pValue) {
        link = pValue;
    }

    public void setCurrent(int pValue) {
        current = pValue;
    }

    public int getCompleteLimit() {
        return completeLimit;
    }

    public void setTitle(String pValue) {
        title = pValue;
    }

    public int getProgress() {
        return progress;
    }

    public void setTaskId(int pValue) {
        taskId = pValue;
    }

    public String getLink() {
        return link;
    }

    public int getTaskId() {
        return taskId;
    }

    public float getRewardValue() {
        return rewardValue;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public float getRatio() {
        return ratio;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCompleteLimit(int pValue) {
        completeLimit = pValue;
    }

    public float getRewardBean() {
        return rewardBean;
    }

    public void setIconUrl(String pValue) {
        iconUrl = pValue;
    }

    public int getCurrent() {
        return current;
    }

    public void setBonus(int pValue) {
        bonus = pValue;
    }

    public int getBonus() {
        return bonus;
    }

    public void setMaxLimit(int pValue) {
        maxLimit = pValue;
    }

    public float getProgressRate() {
        return progressRate;
    }

    public void setRewardBean(float pValue) {
        rewardBean = pValue;
    }

    public void setRewardValue(float pValue) {
        rewardValue = pValue;
    }

    public void setRatio(float pValue) {
        ratio = pValue;
    }

    public void setProgressRate(float pValue) {
        progressRate = pValue;
    }

    public void setProgress(int pValue) {
        progress = pValue;
    }

    public void setDesc(String pValue) {
    }

    public void setExtraRate(float pValue) {
    }

    public void setExtraCount(int pValue) {
    }

    /**
     * A null pJson leaves all four fields unchanged. Otherwise a missing key resets its field to
     * 0. The id is read from the key "id", not "taskId".
     */
    public void parseLimits(JSONObject pJson) {
        if (pJson != null) {
            this.taskId = JsonUtils.getInt(pJson, "id", 0);
            this.maxLimit = JsonUtils.getInt(pJson, "maxLimit", 0);
            this.completeLimit = JsonUtils.getInt(pJson, "completeLimit", 0);
            this.current = JsonUtils.getInt(pJson, "current", 0);
        }
    }

    public void setHint(String pValue) {
    }

    public void setExtraValue(float pValue) {
    }

    public void setExtraText(String pValue) {
    }

    public void setExtraFlag(int flag) {
    }
}
