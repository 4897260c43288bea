package com.torleto.client.list;

import app.callback.TaskListener;

import com.torleto.platform.tools.ResUtils;

/**
 * A plain message of type, text, code and payload. Every argument constructor funnels into init,
 * and the resource-id form first resolves its text through ResUtils.
 */
public class BaseMessage {

    public int type = -1;
    public String text = "";
    public int code = 0;
    public Object payload;

    public BaseMessage() { }

    public BaseMessage(int type, int textResId, int code) {
        this(type, ResUtils.getString(textResId), code);
    }
    public BaseMessage(int type, String text, int code) {
        // The payload passed here is null, so it stays null unless assigned directly.
        init(type, text, code, null, null);
    }

    private void init(int type, String text, int code,
                      TaskListener callback, Object payload) {
        this.type = type;
        this.text = text;
        this.code = code;
        this.payload = payload;
    }

}
