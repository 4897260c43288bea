package com.torleto.client.model.param;

public class UploadParam {
    public String filePath;
    public String token;
    public String aut;
    public String duration;
    public String uploadUrl;
    public String appId;

    public boolean useProcessedFile() {
        return false;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isStream() {
        return false;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSound() {
        return false;
    }

    public boolean isVideo() {
        return false;
    }
}
