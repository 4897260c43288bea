/*
 * Reads the fields of a JSON API reply: the status code, message, result object, redirect link and
 * error type. Reading the status also syncs the app's clock offset with the server. Each getter
 * reads the parsed JSON again, and a missing JSON body gives code -1, an empty message and error
 * type -1.
 */
package com.torleto.client.net;

import android.text.TextUtils;

import app.core.AppContext;
import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.usage.UsageTimer;

public class ApiResponse extends app.net.ApiResponse {

    /**
     * Every call also runs syncServerTime, so checking success updates the stored server-time
     * offset and the login session's timing.
     */
    public boolean isSuccess() {
        syncServerTime();
        return getCode() == 200;
    }
    /**
     * True only when the code is 52; no JSON gives -1 and so false.
     */
    public boolean isSpecialCode() {
        int code = getCode();
        return code == 52;
    }
    // 获取Web请求响应 状态代码
    public int getCode() {
        // A missing "code" key also gives -1, so -1 cannot tell a missing body from a missing
        // code.
        final JSONObject json = getJson();
        if (json != null) {
            return JsonUtils.getInt(json, "code", -1);
        }
        return -1;
    }
    // 获取Web请求响应 状态消息
    public String getMsg() {
        final JSONObject json = getJson();
        if (json != null) {
            return JsonUtils.getString(json, "msg", "");
        }
        return "";
    }
    public JSONObject getResult(){
        return JsonUtils.getJsonObject(getJson(),"result");
    }
    /**
     * Only a failed reply (code not 200) can carry a link; an empty or missing "link" in result
     * gives null.
     */
    public String getLink(){
        if (!isSuccess()){
            JSONObject result = getResult();
            if (result!=null){
                String link = JsonUtils.getString(result, "link", null);
                if (TextUtils.isEmpty(link)){
                    return null;
                }
                return link;
            }
        }
        return null;
    }
    /**
     * "sysAt" is compared with local time in seconds, so the stored offset is server minus local
     * seconds; for example, sysAt 1000 and local 990 give lastSyncTime 10. A missing sysAt counts
     * as 0.
     */
    public long syncServerTime() {
        final JSONObject json = getJson();
        if (json != null) {
            long severTime = JsonUtils.getLong(json, "sysAt",0);
            AppContext.lastCheckTime = severTime;
            long localTime = System.currentTimeMillis()/1000;
            UsageTimer session = AppContext.loginSession;
            if(session!=null)
            {
                session.syncSession(severTime, localTime);
            }
            AppContext.lastSyncTime = severTime - localTime;
            return severTime;
        }
        return 0;
    }
    /**
     * Folds some codes into small types: 100047 to 100051 give 3, 100035 gives 0 and 100036 gives
     * 2. Any other code is returned unchanged, and a missing JSON body gives -1.
     */
    public int getErrorType() {
        final JSONObject json = getJson();
        if(json!=null) {
            int code = JsonUtils.getInt(json, "code", -1);
            switch (code) {
                case 100047:
                case 100048:
                case 100049:
                case 100050:
                case 100051: return 3;
                case 100035: return 0;
                case 100036: return 2;
            }
            return code;
        }
        return -1;
    }
}
