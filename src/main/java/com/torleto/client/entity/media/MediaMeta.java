/*
 * Holds display metadata for a media item (title, subtitle, icon url, tag, timestamp, source type,
 * enabled flag), and lets one instance overwrite all of its fields from another.
 */
package com.torleto.client.entity.media;

public class MediaMeta {
    public long timestamp = 0;
    public int sourceType = 0;
    public String title = null; // 标题
    public String subtitle = null;
    public String iconUrl = null;
    public String tag = null; // 标签页签
    /**
     * Starts false, so a new instance stays disabled until it is set directly or copied in.
     */
    public boolean enabled = false;

    /**
     * Copies every field; a null source leaves this unchanged and returns false.
     */
    public boolean copyFrom(MediaMeta other) {
        if (other == null) {
            return false;
        }
        this.timestamp = other.timestamp;
        this.sourceType = other.sourceType;
        this.title = other.title;
        this.subtitle = other.subtitle;
        this.iconUrl = other.iconUrl;
        this.tag = other.tag;
        this.enabled = other.enabled;
        return true;
    }
}
