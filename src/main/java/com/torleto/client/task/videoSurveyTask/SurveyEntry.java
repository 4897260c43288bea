package com.torleto.client.task.videoSurveyTask;

/**
 * 待鉴图的一个文件：SurveyQueue 按 key 把它归入 SurveyEntryGroup 分组，SurveyTaskCache 以 JSON 存取。
 */
public class SurveyEntry {

    public String key = "";
    public String filePath = "";
    /** 压缩后的大小上限（KB），0 及以下用压缩器的默认值 */
    public int maxSizeKb;
    public int quality = 80;
    public int rotation;
    public long delaySeconds = 60;
}
