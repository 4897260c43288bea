package com.torleto.platform.enums;

/** Kind of a call: audio or video. */
public enum CallChatTypeEnum {
    UNKNOWN, AUDIO, VIDEO
}
