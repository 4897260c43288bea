/*
 * Parameters for opening the app through a third party; toJson packs the method, open id and union
 * id with a fixed type of "openApp".
 */
package com.torleto.client.model.param;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.platform.tools.AppLogs;

public class OpenAppParams extends ParamsBase {
    public int count;
    public String name;
    public String extra = null;
    public int flag = 0;
    public long time = 0;
    public String pageName;
    public String data = null;
    public String info = null;

    public String openId;
    public String unionId;

    public String method;

    public String title;

    public JSONObject toJson() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The key is spelled "mothod", and whatever reads this object has to use that
            // spelling.
            jsonObject.put("mothod", method);
            jsonObject.put("openId", openId);
            jsonObject.put("unionId", unionId);
            jsonObject.put("type", "openApp");
        } catch (JSONException e) {
            AppLogs.logException(e);
        }
        return jsonObject;
    }

    public void release() {
    }
}
