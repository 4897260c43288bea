/*
 * Maps each bridge message kind to the integer code carried in an Android Message's what field,
 * with NONE standing for any code that matches no kind.
 */
package com.torleto.client.platform.bridge;

/**
 * 过滤网关类型
 *
 */
public enum BridgeDataType {
    NONE(-1),

    SERVER_ORDER(1),
    SERVER_ORDER_LIST(2),
    SERVER_USER_ORDER(3),
    SERVER_USER_ORDER_OK(4),
    SERVER_USER_ORDER_STATE(5),
    SERVER_ORDER_REVOKE(6),
    SERVER_ORDER_STATE(7),


    SERVER_MESSAGE(501),


    USER_LOGIN_STATUS_UPLOAD(998),
    USER_EXIT_STATUS_RECORD(999),
    ;

    private int code = -1;

    BridgeDataType(int code) {
        this.code = code;

    }

    /**
     * Scans every constant in turn, so an unmatched code such as 42 yields NONE rather than null
     * or an exception.
     */
    public static BridgeDataType valueOfDefault(int code) {
        for (BridgeDataType type : BridgeDataType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return NONE;
    }

    public int getCode() {
        return code;
    }
}
