/*
 * Parses a reward notice from JSON, then applies it to the user's stored score and posts an event
 * on the app's EventBus.
 */
package com.torleto.client.message.call;

import android.content.Intent;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.platform.events.piping.EventBus;

public class RewardNotice {
    public String msg;
    public long uid;
    public String headerUrl;
    public int status;
    public String link;//链接
    public String btnName;//跳转按钮名称


    public RewardNotice(JSONObject jsonObject){
        // A null object leaves every field at its Java default, so msg, headerUrl, link and
        // btnName stay null.
        if (jsonObject != null) {

            int sex = JsonUtils.getInt(jsonObject, "sex", 0);
            String nickName = JsonUtils.getString(jsonObject, "nickName", "");
            this.msg = JsonUtils.getString(jsonObject, "msg", "");
            this.uid = JsonUtils.getLong(jsonObject, "uid", (long) 0);

            this.headerUrl = JsonUtils.getString(jsonObject, "headerUrl", "");
            // An empty headerUrl falls back to the icoUrl key.
            if(StringUtils.isEmpty(headerUrl)){
                this.headerUrl = JsonUtils.getString(jsonObject, "icoUrl", "");
            }

            this.status = JsonUtils.getInt(jsonObject, "status", 0);
            long createAt = JsonUtils.getLong(jsonObject, "createAt", (long) 0);

            this.link = JsonUtils.getString(jsonObject, "link", "");
            this.btnName = JsonUtils.getString(jsonObject, "btnName", "");

        }
    }

    public boolean applyReward(){
        boolean appliedSuccess = false;
        int code = UserProfileDao.getSelfScore();
        // Nothing is written and false is returned unless the stored score is above 0.
        if(code>0) {
            // Status 1 raises the score by one and any other status lowers it by one, so a score
            // of 3 becomes 4 or 2.
            if (status == 1) {
                code++;
            } else {
                code--;
                if (code < 0) {
                    code = 0;
                }
            }
            // The score is read through getSelfScore but the new value is saved under
            // UserSession.SYSTEM_USER_ID.
            UserProfileDao.setCode3(UserSession.SYSTEM_USER_ID, code);

            appliedSuccess = true;

            Intent intent = new Intent();
            intent.putExtra("nofince", 172);
            EventBus.getInstance().post(175, intent);
        }
        return appliedSuccess;
    }
}
