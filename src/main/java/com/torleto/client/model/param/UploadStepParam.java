package com.torleto.client.model.param;

public class UploadStepParam {
    public String mediaKey;
    public String duration;
    public String step;
    public String uploadUrl;

    public String getStep() {
        return step;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
