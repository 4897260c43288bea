/*
 * Shared fields for a chat media item: stored path, server url, size, dimensions, duration, and a
 * media type string. The set and is methods write and test that string as "image", "sound",
 * "video" or "text".
 */
package com.torleto.client.entity.media;

import app.json.CheckUtils;

import java.text.DecimalFormat;

public class MediaBase {
    public String filePath;

    public String url;
    public long size;
    public int width;
    public int height;
    public long duration; // 录音时长

    public String mediaType; // 区分视频、图片、录音

    public MediaBase() {
    }

    public void setFilePath(String filepath) {
        this.filePath = filepath;
    }

    public String getMediaType() {
        return mediaType;
    }

    /** True while the item holds neither a local file nor a server url. */
    public boolean isEmpty() {
        // Null and zero-length strings both count as missing.
        return (filePath == null || filePath.length() == 0) && (url == null || url.length() == 0);
    }

    public boolean isSound() {
        return "sound".equals(this.mediaType);
    }

    public boolean isText() {
        return "text".equals(this.mediaType);
    }

    public boolean isVideo() {
        return "video".equals(this.mediaType);
    }

    public void setImageType() {
        this.mediaType = "image";
    }

    public void setSoundType() {
        this.mediaType = "sound";
    }

    public void setVideoType() {
        this.mediaType = "video";
    }

    /**
     * Formats duration divided by 1000. For example, 2500 gives "2.5" on the DecimalFormat branch
     * and "2" on the integer branch, which truncates; zero or negative gives "0".
     */
    public String getDurationText() {
        String txt;
        if (duration>0) {
            if (CheckUtils.needsDecimal(String.valueOf(duration))) {
                DecimalFormat format = new DecimalFormat("#.0");
                txt = format.format(duration/1000.0);
            } else {
                txt = String.valueOf(duration/1000L);
            }
            return txt;
        }
        return "0";
    }
}
