package com.torleto.client.model.param;

public class CpInfoParam {
    public String step;
    public String coverUrl;
    public String secondCoverUrl;
    public String videoUrl;
    public String open;

    public String getStep() {
        return step;
    }

    public boolean isCoverUnchanged() {
        return false;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean isSecondCoverUnchanged() {
        return false;
    }

    public String getSecondCoverUrl() {
        return secondCoverUrl;
    }

    public boolean isVideoUnchanged() {
        return false;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getOpen() {
        return open;
    }
}
