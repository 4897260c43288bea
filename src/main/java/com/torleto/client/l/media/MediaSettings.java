package com.torleto.client.l.media;

import com.torleto.client.model.param.ParamsBase;

/**
 * autoPlay starts off, so callers must opt in.
 */
public class MediaSettings extends ParamsBase {
    public boolean autoPlay;

    public MediaSettings() {
        this.autoPlay = false;
    }
}
