// Stand-in for the NetEase IM SDK (not served): the sound device, written for this project.
package com.netease.nimlib.sdk.media.record;

/** Format asked for a recording; it names the file's extension. */
public enum RecordType {
    AMR(".amr"), AAC(".aac");

    private final String fileSuffix;

    RecordType(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }
}
