/*
 * Describes one quick-dial contact (slot number, contact id, number, shown name, voicemail flag)
 * and builds it from JSON.
 */
package com.torleto.client.model.overt;

import app.json.JsonUtils;
import app.json.StringUtils;

/**
 * 快捷联系人数据
 */
public class DialFastCallContact {

    public int m_number = 1;
    public long m_contactId = 0;
    public String m_phoneNumber = "";
    public String m_showName= "";
    public boolean m_isVoiceMail = false;

    /**
     * Returns null for an empty string or when parsing throws, so callers must check the result.
     */
    public static DialFastCallContact explainData(String phone) {
        DialFastCallContact fastCall = null;
        try {
            if (!StringUtils.isEmpty(phone)) {
                fastCall = JsonUtils.parseObject(phone, DialFastCallContact.class);
            }
        } catch (Exception e) {
        }
        return fastCall;
    }
}
