package com.torleto.client.l.media;

import com.torleto.client.model.param.MediaUploadParam;

/**
 * autoPlay starts off, so callers must opt in.
 */
public class MediaSettings extends MediaUploadParam {
    public boolean autoPlay;

    public MediaSettings() {
        this.autoPlay = false;
    }
}
