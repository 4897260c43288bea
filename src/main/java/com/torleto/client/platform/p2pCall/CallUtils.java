/*
 * Converts between AVChatData call extras and CallInfo, and builds the call JSON and push
 * notification text. parseCallInfo reads a JSON object with a numeric "type" and a "result"
 * object, marking the CallInfo disabled when the call id is missing, already stored, or rejected
 * by CallSignHelper.parseCallSign; buildCallJson writes the same shape back. An accepted parse, or
 * one with no result object, ends with CallManager.release for code 200001 and notifyStop for any
 * other code.
 */
package com.torleto.client.platform.p2pCall;

import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.storage.MessageDao;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.platform.im.CallSignHelper;
import com.torleto.client.platform.im.ImMessageHelper;
import com.torleto.client.platform.im.PushMessageInfo;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.CallChatTypeEnum;
import com.torleto.platform.tools.ResUtils;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatNotifyOption;

import app.core.AppContext;

public class CallUtils
{
    public static CallInfo parseCallInfo(AVChatData data)
    {
        // Uses the data's own extra string as the JSON, passing null on when data is null.
        return parseCallInfo(data, data != null ? data.getExtra() : null);
    }

    /**
     * 解析呼叫信息
     */
    public static CallInfo parseCallInfo(AVChatData data, String jsonContent)
    {
        CallInfo callInfo = new CallInfo();
        // 200000 survives only when no JSON object parses; a parsed object without "type" sets the
        // code to 0.
        callInfo.code = 200000;

        if (data != null)
        {
            callInfo.callerId = ImMessageHelper.parseSequence(data.getAccount());
            callInfo.applyChatData(data, true);
            // An explicit jsonContent wins over the data's extra; the extra is used only when none
            // was passed.
            jsonContent = jsonContent != null ? jsonContent : data.getExtra();
        }

        JSONObject json = JsonUtils.parseObject(jsonContent);
        if (json != null)
        {
            int type = JsonUtils.optInt(json, "type", 0);
            callInfo.code = type;
            JSONObject jsonObject = JsonUtils.getJSONObject(json, "result");
            if (jsonObject != null)
            {
                // callId is preferred and callerId is the fallback; the account is also the key
                // checked with MessageDao.existsByRemark, so a call already stored comes back
                // disabled.
                callInfo.account = JsonUtils.getString(jsonObject, "callId");
                if (StringUtils.isEmpty(callInfo.account))
                {
                    callInfo.account = JsonUtils.getString(jsonObject, "callerId");
                }

                if (StringUtils.isEmpty(callInfo.account))
                {
                    callInfo.enabled = false;
                    return callInfo;
                }

                if (MessageDao.existsByRemark(callInfo.account))
                {
                    callInfo.enabled = false;
                    return callInfo;
                }

                // caller replaces the id parsed from the data's account only when it parses above
                // 0; a missing value leaves that id as it was.
                long value = StringUtils.toLong(JsonUtils.getString(jsonObject, "caller"), 0L);
                if (value > 0) callInfo.callerId = value;
                callInfo.remark = JsonUtils.optString(jsonObject, "nickName", "");
                callInfo.muted = JsonUtils.optBoolean(jsonObject, "autoAccept", false);
                callInfo.channelType = JsonUtils.optInt(jsonObject, "ptovs", 0);

                if (!CallSignHelper.parseCallSign(callInfo, jsonObject))
                {
                    callInfo.enabled = false;
                    return callInfo;
                }
            }
        }

        // Disabled results return early and skip this step, so only accepted or resultless calls
        // reach CallManager.
        if (callInfo.code == 200001)
        {
            CallManager.release();
        } else
        {
            CallManager.notifyStop();
        }

        return callInfo;
    }

    /**
     * Mirrors parseCallInfo's field names, except that ptovs is always written as 4 and chatType
     * is the enum ordinal. Example: code 200001 gives {"type":200001,"result":{...}}.
     */
    public static String buildCallJson(CallInfo callInfo)
    {
        JSONObject result = new JSONObject();
        result.put("nickName", callInfo.remark);
        result.put("caller", callInfo.callerId);
        result.put("callId", callInfo.account);
        result.put("autoAccept", callInfo.muted);
        result.put("chatType", callInfo.chatType.ordinal());
        result.put("ptovs", 4);

        // 签名
        result.put("callSign", callInfo.note);
        // CallSignHelper adds its own fields to result before it is wrapped under "result".
        CallSignHelper.writeMc(callInfo, result);

        JSONObject callInfoJson = new JSONObject();
        callInfoJson.put("type", callInfo.code);
        callInfoJson.put("result", result);

        return callInfoJson.toString();
    }

    /**
     * Any chat type other than AUDIO and VIDEO maps to UNKNOWN.
     */
    public static AVChatType toAVChatType(CallChatTypeEnum pChatType)
    {
        switch (pChatType)
        {
            case AUDIO:
                return AVChatType.AUDIO;
            case VIDEO:
                return AVChatType.VIDEO;
            default:
                return AVChatType.UNKNOWN;
        }
    }

    /**
     * 填充响铃文本
     *
     * @param notificationId
     * @param chatTypeEnum
     * @param notifyOption
     */
    public static void showPushNotify(int notificationId, CallChatTypeEnum chatTypeEnum,
                                      AVChatNotifyOption notifyOption, long at)
    {
        // Null options are ignored; video calls get the video text, every other type the voice
        // text, which goes to fillApnsPayload and is then also set as apnsContent.
        if (notifyOption != null)
        {
            int textId = chatTypeEnum.equals(CallChatTypeEnum.VIDEO) ?
                    R.string.call_push_notify_video : R.string.call_push_notify_voice;
            String text = ResUtils.formatResString(textId, AppContext.getInstance().channel.appLabel);
            PushMessageInfo.fillApnsPayload(notificationId, notifyOption, at, text);

            notifyOption.apnsContent = text;
        }
    }
}
