/*
 * Reads the cmd field of chat payloads to detect private-mode messages and to pick the screenshot
 * notice text.
 */
package com.torleto.client.ui;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.message.call.ChatExtra;
import com.torleto.jtycore.R;
import com.torleto.platform.tools.ResUtils;

import app.json.JsonUtils;

import java.util.HashMap;
import java.util.Map;

public class PrivateMessageHelper {
  public static boolean isPrivateCmdMessage(ChatExtra chatMessage) {
    String cmd = null;

    if (null != chatMessage.chatJson) {
      // The payload may be a HashMap or a fastjson JSONObject. Any other type, or a null payload,
      // leaves cmd null, and the method returns false.
      if (chatMessage.chatJson instanceof HashMap) {
        cmd = (String) chatMessage.chatJson.get("cmd");
      }
      if (chatMessage.chatJson instanceof JSONObject) {
        cmd = JsonUtils.getString((JSONObject) (chatMessage.chatJson), "cmd");
      }
    }

    return ("private".equals(cmd));
  }

  public static String getPrivateScreenshotTip(JSONObject json) {
    String cmd = JsonUtils.getString(json, "cmd");
    // A missing type reads as -1, so only cmd private together with type 0 returns the notice.
    int type = JsonUtils.getInt(json, "type", -1);

    if ("private".equals(cmd)) {
      if (type == 0) {
        return ResUtils.getString(R.string.chat_private_screenshots_msg);
      }
    }
    return "";
  }
}
