package com.torleto.client.tools.judge;

/** What CallJudge decides about calling a user: call, pay for the call, or what is missing first. */
public enum CallJudgeStatus {
    CALL, TA_PAY_CALL, NEED_FRIEND, NEED_REAL, NEED_REAL_FRIEND, NEED_HEADURL_NORMAL,
    ME_NEED_CREATE_ALBUM, ME_NEED_REAL, ME_NEED_SYSAUTH_LEVEL
}
