package com.torleto.client.model.param;

import android.text.TextUtils;

/**
 * One file to upload with a publish: the upload server, token and id go where the upload request
 * reads them (sign, remark, base time), a compressed copy is the local path, and the file counts as
 * uploaded once the server has answered with its url.
 */
public class MediaUploadParam extends ParamsBase {

    public void setServer(String server) {
        setSign(server);
    }

    public void setToken(String token) {
        setRemark(token);
    }

    public void setId(long id) {
        setBaseTime(id);
    }

    public void setCompressedPath(String path) {
        setLocalPath(path);
    }

    public boolean isCompressed() {
        return hasLocalFile();
    }

    public String getUrl() {
        return url;
    }

    public boolean isUploaded() {
        return !TextUtils.isEmpty(url);
    }
}
