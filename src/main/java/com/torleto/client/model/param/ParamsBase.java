/*
 * Shared base for request parameters, adding a sign, remark, base time, enabled flag and update
 * time to the media attachment fields. isValid passes only when the sign and remark are present
 * and lastUpdate is recent.
 */
package com.torleto.client.model.param;

import android.text.TextUtils;

import com.torleto.client.entity.media.MediaAttachment;

public class ParamsBase extends MediaAttachment {
    public String remark;
    public String sign;
    protected long baseTime;
    boolean enabled = false;
    public long expireSeconds = 7200;
    public long offset = 0;
    public long lastUpdate;

    /** Before a file is uploaded: drops the compressed copy set by an earlier attempt (setLocalPath). */
    public void prepare() {
        localPath = null;
        hasLocalPath = false;
    }

    public void setBaseTime(long value) {
        baseTime = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * The contact id is kept in the inherited url field, so setting one overwrites the other.
     */
    public void setContactId(String contactId) {
        this.url = contactId;
    }

    public void setSign(String value) {
        sign = value;
    }

    public void setRemark(String value) {
        remark = value;
    }

    public boolean isExpired() {
        return getSenderId() > 0;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getContactId() {
        return url;
    }

    public boolean isValid(){
        if(TextUtils.isEmpty(sign)){
            return false;
        }
        if(TextUtils.isEmpty(remark)){
            return false;
        }
        // Elapsed milliseconds are compared with 7,000,000: a lastUpdate of 0 always fails, while
        // an update 10 minutes ago (600,000 ms) passes.
        if((System.currentTimeMillis() - lastUpdate) > 7 * 1000000){ //about 1.94 hours
            return false;
        }
        return true;
    }
}
