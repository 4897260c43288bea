package com.torleto.client.task.videoSurveyTask;

import com.torleto.client.model.param.ParamsBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一键下待上传的文件分组
 */
public class SurveyEntryGroup {

    public String key = "";
    public long delaySeconds;
    public ParamsBase mediaParam; //从后台接口拿到的图片鉴黄参数
    public List<String> files = new ArrayList<>(); //待上传的文件

    /**
     * Set at creation, so a new group waits its full delay before the first upload unless it is
     * urgent or has zero delay.
     */
    public long lastRunTime = System.currentTimeMillis();
    public boolean urgent = false;

    public SurveyEntryGroup() {
        // Default wait of 60 s between upload runs for this group.
        delaySeconds = 60;
    }

    public void addFile(String fileName) {
        files.add(fileName);
    }
}
