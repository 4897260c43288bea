package com.torleto.client.list;

import app.json.StringUtils;

import com.torleto.client.model.param.MediaUploadParam;

/**
 * A media upload parameter with extra text and a flag. It is marked as text by setting mediaType
 * to "text".
 */
public class TextMessage extends MediaUploadParam {
    public String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean hasText() {
        // True only when the media type is non-empty and the inherited isEmpty check is false.
        return !StringUtils.isEmpty(getMediaType()) && !isEmpty();
    }

    public void markAsText() {
        mediaType = "text";
    }

    public boolean flagged = false;
}
