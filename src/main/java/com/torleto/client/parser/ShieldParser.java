/*
 * Reads the client's shield flags, either from the copy saved under "coreshield" in AppPreferences
 * or from a server response. After parsing a fresh response it saves the result and then calls
 * AppContext.resetShieldInfo.
 */
package com.torleto.client.parser;

import app.core.AppContext;
import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.model.overt.ClientShieldInfo;

public class ShieldParser {

    public static ClientShieldInfo parseShieldInfo(JSONObject responseData, boolean memory) {
        ClientShieldInfo shieldInfo = null;
        try {
            if (memory) {
                // The memory path reads only the saved JSON and ignores responseData.
                String str = AppPreferences.getString("coreshield", null);
                shieldInfo = JsonUtils.fromJson(str, ClientShieldInfo.class);
            } else {
                if (responseData == null) {
                    return null;
                }
                int content = JsonUtils.getInt(responseData, "testTryHs", -1);
                // A missing "testTryHs" yields -1, so the method returns null and both the saved
                // copy and AppContext stay unchanged.
                if (content <= -1) {
                    return null;
                }
                shieldInfo = new ClientShieldInfo();
                // Only 1 counts as true. For example, testTryHs 0 with testTryHcs 1 gives a main
                // flag of false and a version flag of true, and that result is still saved.
                shieldInfo.m_mainShield = (content == 1);
                //版本是否需要屏蔽
                shieldInfo.m_versionShield = JsonUtils.getInt(responseData, "testTryHcs", -1) == 1;
                AppPreferences.setString("coreshield", JsonUtils.toJson(shieldInfo));
                //重置屏蔽参数
                AppContext.resetShieldInfo();
            }
        } catch (Exception ex) {
        }
        return shieldInfo;
    }
}
