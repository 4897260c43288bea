/*
 * Holds one chat media attachment and converts it to and from a compact JSON object with short
 * keys. parseJson and fromJson fill the fields, and toString writes them back. A locally set path
 * can sit beside the stored filePath, and getFilePath, getFile and hasLocalFile consult it first.
 * toString does not write version, sequence, localPath or the flags, so a JSON round trip loses
 * them. copyFrom and isSameAs carry over or compare the file-related fields plus version.
 */
package com.torleto.client.entity.media;

import android.text.TextUtils;

import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.platform.tools.AppLogs;

import java.io.File;

public class MediaAttachment extends MediaBase {
    public int mode = 0;
    public String resourceId;
    public long senderId;
    public long forwardId; // fid
    public String fileName;
    public String originalUrl;
    public String fileExtension; // 文件扩展名
    public String thumbUrl; // 缩略图Url
    public int sequence;

    public long version; // 版本

    public String localPath; // 本地文件
    /**
     * setLocalPath sets this even when the path it is given is null or empty. getFilePath and
     * hasLocalFile test this flag, while resolveFile tests localPath itself.
     */
    public boolean hasLocalPath = false; // 是否设置了本地文件
    public boolean selected = false;

    public boolean loaded = false;
    /** Send progress in percent (100 when sent), as the chat page's upload callback reports it. */
    public int state;
    /** Send the image at full size rather than the compressed 1600 px copy. */
    public boolean original;

    /**
     * Returns null for an empty string or when parseJson rejects the text. Calling parseJson alone
     * would report success on empty input.
     */
    public static MediaAttachment fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            MediaAttachment attach = new MediaAttachment();
            if (attach.parseJson(json)) {
                return attach;
            }
        }
        return null;
    }

    /**
     * 获取文件路径，优先本地路径
     *
     * @param preferLocal true: 无本地路径时返回 filePath; false: 无本地路径时返回空串
     */
    public String getFilePath(boolean preferLocal) {
        // Once setLocalPath has run, its value is returned whatever preferLocal says.
        if (hasLocalPath) {
            return localPath;
        }
        if (preferLocal) {
            return this.filePath;
        } else {
            return "";
        }
    }

    public void setLocalPath(String path) {
        this.localPath = path;
        this.hasLocalPath = true;
    }

    /**
     * json to Object
     * @param json
     */
    public boolean parseJson(String json) {
        // An empty string skips all parsing and still returns true, leaving every field unchanged.
        // False comes only when JsonUtils.parseObject yields null.
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JsonUtils.parseObject(json);
            if (jsonObject != null) {
                this.mode = JsonUtils.getInt(jsonObject, "mm", 0);
                this.resourceId = JsonUtils.getString(jsonObject, "id");
                // senderId is read only when mode is 0. For any other mode it keeps its current
                // value, which is 0 on a fresh object.
                if (mode == 0) {
                    this.senderId = JsonUtils.getLong(jsonObject, "sid", (long) 0);
                }
                this.mediaType = JsonUtils.getString(jsonObject, "mt");
                this.forwardId = JsonUtils.getLong(jsonObject, "fid", (long) 0);
                this.url = JsonUtils.getString(jsonObject, "url");
                this.filePath = JsonUtils.getString(jsonObject, "lf");
                this.fileName = JsonUtils.getString(jsonObject, "fn");
                this.originalUrl = JsonUtils.getString(jsonObject, "orig");
                this.fileExtension = JsonUtils.getString(jsonObject, "fe");
                this.thumbUrl = JsonUtils.getString(jsonObject, "turl");
                this.size = JsonUtils.getInt(jsonObject, "size", 0);
                this.width = JsonUtils.getInt(jsonObject, "w", 0);
                this.height = JsonUtils.getInt(jsonObject, "h", 0);
                this.duration = JsonUtils.getLong(jsonObject, "du", (long) 0);
            } else {
                return false;
            }
        }
        return true;
    }

    public File getFile() {
        return resolveFile(true);
    }

    public long getSenderId() {
        return senderId;
    }

    /**
     * 是否有文件在本地
     */
    public boolean hasLocalFile() {
        // Reports the flag only; the file is not checked on disk.
        if (hasLocalPath) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", resourceId);
        jsonObject.put("sid", senderId);
        jsonObject.put("mm", mode);
        jsonObject.put("mt", mediaType);
        jsonObject.put("fid", forwardId);
        jsonObject.put("url", url);
        jsonObject.put("lf", filePath);
        jsonObject.put("fn", fileName);
        jsonObject.put("orig", originalUrl);
        jsonObject.put("fe", fileExtension);
        jsonObject.put("size", size);
        jsonObject.put("w", width);
        jsonObject.put("h", height);
        jsonObject.put("du", duration);
        jsonObject.put("turl", thumbUrl);
        return jsonObject.toString();
    }

    /**
     * With allowMissingLocal true, a non-empty localPath is used; otherwise filePath is used. new
     * File(null) throws NullPointerException, so when filePath is null and no local path applies,
     * the exception is logged and null is returned.
     */
    public File resolveFile(boolean allowMissingLocal) {
        try {
            if (allowMissingLocal && !TextUtils.isEmpty(localPath)) {
                return new File(localPath);
            } else {
                return new File(this.filePath);
            }
        } catch (Exception e) {
            AppLogs.logException(e);
            return null;
        }
    }

    /**
     * Copies the stored path, original url, extension, size, dimensions and version. The url, ids,
     * media type and local path stay as they were.
     */
    public void copyFrom(MediaAttachment source) {
        this.filePath = source.filePath;
        this.originalUrl = source.originalUrl;
        this.fileExtension = source.fileExtension;
        this.size = source.size;
        this.width = source.width;
        this.height = source.height;
        this.version = source.version;
    }


    public boolean isSameAs(Object other) {
        if (other instanceof MediaAttachment) {
            MediaAttachment otherMedia = ((MediaAttachment) other);
            // Paths compare case-insensitively and versions must match: "/a/B.jpg" at version 2
            // matches "/A/b.jpg" at version 2, but not "/a/B.jpg" at version 3.
            return (this.filePath.equalsIgnoreCase(otherMedia.filePath) && this.version == otherMedia.version);
        } else {
            // MediaBase as shown does not override equals, so any other type is compared by
            // reference.
            return super.equals(other);
        }
    }
}
