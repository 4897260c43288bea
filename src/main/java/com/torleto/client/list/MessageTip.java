package com.torleto.client.list;

import com.torleto.platform.tools.ResUtils;

/**
 * Tip record of type, text and origin, with a state that starts at 0. The resource-id form
 * resolves its text through ResUtils.
 */
public class MessageTip {

    public MessageTip() {}
    public MessageTip(int type, String text, String origin) {
        this.type = type;
        this.text = text;
        this.origin = origin;
    }
    public MessageTip(int type, int textResId, String origin) {
        this(type, ResUtils.getString(textResId), origin);
    }

    public int state = 0;
    public int type;
    public String text = "";
    public String origin = null;

}
