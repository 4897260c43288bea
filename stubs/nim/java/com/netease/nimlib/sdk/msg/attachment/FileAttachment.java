// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/** A message body backed by a local file; url is set when the file has been sent ("uploaded"). */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected String url;
    protected String md5;
    protected long size;
    protected String displayName;

    public FileAttachment(File file) {
        if (file != null) {
            path = file.getAbsolutePath();
            displayName = file.getName();
            size = file.length();
        }
    }

    public String getPath() {
        return path;
    }

    /** Where a received file is kept: here the sender's file itself, as both share this device. */
    public String getPathForSave() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFileName() {
        return path == null ? null : new File(path).getName();
    }

    public String getExtension() {
        String name = getFileName();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** Reads the file for sending: its size and MD5, and its address; false when it cannot be read. */
    public boolean upload() {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            md5 = hex.toString();
            size = file.length();
            url = file.toURI().toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toJson(boolean send) {
        return "{\"path\":\"" + path + "\",\"size\":" + size + "}";
    }
}
