package com.torleto.client.model.param;

public class TopicParam {
    public String coterieId;
    public String title;
    public String resume;
    public String step;
    public String id;
    public String uploadUrl;

    public String getCoterieId() {
        return coterieId;
    }

    public String getTitle() {
        return title;
    }

    public String getResume() {
        return resume;
    }

    public String getStep() {
        return step;
    }

    public String getId() {
        return id;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
