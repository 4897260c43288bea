/*
 * Reads and writes call and chat extras: markChatCharge flags a chat whose charge is positive.
 * parseCallSign checks a pipe-separated call sign from the payload against the call's account and
 * the system user id, then fills in the timeout, mode and state from it. writeMc puts the call
 * mode back into a payload. channelType sets how much is parsed: below 1 nothing is checked, 1
 * reads the sign as plain text, 2 and up decode it, 3 adds the mode and 4 adds the state.
 */
package com.torleto.client.platform.im;

import app.json.Codec;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.UserSession;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.message.call.ChatExtra;

public class CallSignHelper {
    public static void markChatCharge(ChatExtra msg) {
        if (msg.chatCharge > 0) {
            msg.putChat("ccge", 1);
        }
    }

    public static boolean parseCallSign(CallInfo call, JSONObject payload) {
        if (call.channelType >= 1) { // with callSign
            try {
                // parse remote generated callSign "account|systemID|retainTimeInSecond|state"
                if (call.channelType == 1)
                    call.note = JsonUtils.getString(payload, "callSign");
                else
                    call.note = Codec.decode(JsonUtils.getString(payload, "callSign"), 1); // encoded form
                if (StringUtils.isEmpty(call.note)) {
                    return false;
                }

                String[] elems = call.note.split("\\|");
                if (elems.length < 3) {
                    return false;
                }

                if (!call.account.equals(elems[0]))
                    return false;

                if (StringUtils.toLong(elems[1], 0L) != UserSession.SYSTEM_USER_ID) // check against system ID
                    return false;

                // Timeout example: a missing or unparsable third field gives 7200, stored as 7250;
                // 60 gives 110; any value below 60, such as 30, becomes 5.
                call.timeoutSeconds = StringUtils.toInt(elems[2], 7200);
                if (call.timeoutSeconds >= 60)
                    call.timeoutSeconds += 50;
                else call.timeoutSeconds = 5;

                // parse mc from payload json
                if (call.channelType >= 3) {
                    call.mode = JsonUtils.getInt(payload, "mc", 0);
                }
                // parse state
                if (call.channelType >= 4) {
                    // With channelType 4 or more the sign needs a fourth field; a three-field sign
                    // throws here and the catch makes the result false.
                    call.state = StringUtils.toInt(elems[3], 0);
                }
                return true;
            } catch (Exception ignored) {
            }
        } else return true;

        return false;
    }

    public static void writeMc(CallInfo call, JSONObject payload) {
        payload.put("mc", call.mode);
    }
}
