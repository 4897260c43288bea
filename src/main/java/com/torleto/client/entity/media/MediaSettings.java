package com.torleto.client.entity.media;

import com.torleto.client.model.param.MediaUploadParam;

/**
 * autoPlay starts off, so callers must opt in.
 */
public class MediaSettings extends MediaUploadParam {
    public boolean autoPlay;
    /** Files sent for the content survey (SurveyUploader), marked by build() in the upload's "aut" value. */
    public boolean isSurvey;

    public MediaSettings() {
        this.autoPlay = false;
    }

    public void build() {
        offset = isSurvey ? 1 : 0;
    }
}
