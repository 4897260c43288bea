package com.torleto.platform.enums;

/** Kind of a call: audio or video. */
public enum CallChatTypeEnum {
    UNKNOWN, AUDIO, VIDEO;

    /** The number sent for the kind: 0 unknown, 1 audio, 2 video. */
    public int getValue() {
        return ordinal();
    }
}
