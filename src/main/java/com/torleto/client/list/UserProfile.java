package com.torleto.client.list;

/**
 * A user's filter profile: sex, a numeric account, age range, chat type, VIP, auth, realAuth,
 * lbsAt and area. copyFrom transfers all of these fields, while differsFrom compares them to
 * decide whether a profile changed. Defaults are -1 for sex, 3 for lbsAt and 0 for the rest.
 */
public class UserProfile {

    public void setSex(int sex) {
        m_sex = sex;
    }
    private long m_douchatNum = 0;
    public int m_areaId;

    public long getDouchatNum() {
        return m_douchatNum;
    }

    public int getSex() {
        return m_sex;
    }

    private int m_sex = -1;

    // age
    public int m_ageS = 0;
    public int m_ageE = 0;

    // chat
    public int m_chatType = 0;
    public int m_isVip = 0;
    public int m_auth = 0;
    public int m_realAuth = 0;
    public int m_lbsAt = 3;

    public boolean isEmptyDouchat() {
        // True only when the number is exactly 0, the default.
        return m_douchatNum == 0;
    }

    @Override
    public String toString() {
        // Every value is quoted as a string, so sex -1 renders as "m_sex":"-1".
        return "{"
                + "\"m_douchatNum\":\"" + m_douchatNum
                + "\", \"m_sex\":\"" + m_sex
                + "\", \"m_ageS\":\"" + m_ageS
                + "\", \"m_ageE\":\"" + m_ageE
                + "\", \"m_chatType\":\"" + m_chatType
                + "\", \"m_isVip\":\"" + m_isVip
                + "\", \"m_auth\":\"" + m_auth
                + "\", \"m_realAuth\":\"" + m_realAuth
                + "\", \"m_lbsAt\":\"" + m_lbsAt
                + "\", \"m_areaId\":\"" + m_areaId
                + "\"}";
    }

    public int getSexValue() {
        // Returns the same field as getSex.
        return m_sex;
    }

    public void copyFrom(UserProfile profile) {
        // profile must be non-null. lbsAt is copied too, so right after this call
        // differsFrom(profile) is false.
        m_douchatNum = profile.getDouchatNum();
        m_sex = profile.getSex();

        // age
        m_ageS = profile.m_ageS;
        m_ageE = profile.m_ageE;

        // chat
        m_chatType = profile.m_chatType;
        m_isVip = profile.m_isVip;
        m_auth = profile.m_auth;
        m_realAuth = profile.m_realAuth;
        m_lbsAt = profile.m_lbsAt;
        m_areaId = profile.m_areaId;
    }

    public void setDouchatNum(long douchatNum) {
        m_douchatNum = douchatNum;
    }

    // m_lbsAt is not part of the comparison
    public boolean differsFrom(UserProfile profile) {

        // Any single differing field makes the result true; for example, the same profile with
        // m_isVip 1 against 0 differs.
        return m_douchatNum != profile.getDouchatNum()
                || m_sex != profile.getSex()
                // age
                || m_ageS != profile.m_ageS
                || m_ageE != profile.m_ageE
                // chat
                || m_chatType != profile.m_chatType
                || m_isVip != profile.m_isVip
                || m_auth != profile.m_auth
                || m_areaId != profile.m_areaId
                || m_realAuth != profile.m_realAuth;
    }
}
