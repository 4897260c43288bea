package com.torleto.platform.libs.Media;

/** The outcome codes of a media request: 0 means no error. */
public class MediaResult {
    public static final int SUCCESS = 0;

    public static boolean isSuccess(int errorType) {
        return errorType == SUCCESS;
    }
}
