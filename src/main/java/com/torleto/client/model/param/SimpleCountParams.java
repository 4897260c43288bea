package com.torleto.client.model.param;

/**
 * count defaults to 0. It is public and also reached through setCount/getCount.
 */
public class SimpleCountParams extends ParamsBase {
    public int count;

    public void setCount(int count){this.count = count;}
    public int getCount(){return count;}

    /** The register avatar (UiRegisiterGroup, LoginSession.postParam): set while it is being sent. */
    private boolean syncing = false;

    /** A file to send that is not being sent yet. */
    public boolean needsSync() {
        return !syncing && !app.json.StringUtils.isEmpty(filePath);
    }

    public void setSyncing(boolean value) {
        syncing = value;
    }

    /** Uploaded: the server's file id is known (EntityParser.fillFileInfo), as isExpired tells. */
    public boolean isPrepared() {
        return isExpired();
    }

    public void setState(int value) {
        state = value;
    }

    /** The uploaded file's full-size url. */
    public String getOriginal() {
        return originalUrl;
    }

    /** The url the profile takes. */
    public void setCurrent(String value) {
        url = value;
    }
}
