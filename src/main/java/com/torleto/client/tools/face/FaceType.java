/*
 * Face kinds, each with a fixed integer code.
 */
package com.torleto.client.tools.face;

public enum FaceType {
    NONE(-1),
    DefaultFace(0),
    ServerFace(1),
    ServerGifFace(2);
    private int code = -1;

    FaceType(int code) {
        this.code = code;
    }


    /**
     * Reverse lookup by code; an unknown code such as 7 yields NONE rather than null.
     */
    public static FaceType valueOfDefault(int code) {
        for (FaceType faceType : FaceType.values()) {
            if (faceType.getCode() == code) {
                return faceType;
            }
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }
}
