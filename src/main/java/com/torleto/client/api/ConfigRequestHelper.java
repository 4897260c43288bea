/*
 * Sends a call's settings to the server through ApiRequests and copies the reply into the
 * CallInfo, reporting the outcome on a Task whose expired flag marks success.
 */
package com.torleto.client.api;

import app.callback.Task;
import app.json.JsonUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.message.call.CallInfo;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.platform.tools.AppLogs;

public class ConfigRequestHelper extends RequestHelper
{
	public static Task requestConfig(CallInfo callInfo)
	{
		Task task = new Task();
		ApiResponse response = ApiRequests.makeChatTalkCall(callInfo);
		// Without a server reply, response.result is stored as the key; a reply that fails
		// isSuccess stores its message instead.
		if (!response.responded)
		{
			task.setKey(response.result);
		}
		else if (!response.isSuccess())
		{
			task.setKey(response.getMsg());
		}
		else
		{
			try
			{
				// Set before parsing, so an exception from getResult or applyConfig still leaves
				// the task expired and skips setErrorInfo.
				task.setExpired(true);
				JSONObject result = response.getResult();
				applyConfig(callInfo, result);
			}
			catch (Exception e)
			{
				AppLogs.logException(e);
			}
		}
		if (!task.isExpired())
			task.setErrorInfo(response);
		return task;
	}

	public static Task requestCheck(String id, String note, int autoCancel, int autoFasten)
	{
		Task task = new Task();
		ApiResponse response = ApiRequests.updateChatTalkCall(id, note, autoCancel, autoFasten);
		// Any failure leaves the task unexpired, with no key or error info.
		if (response.responded && response.isSuccess())
			task.setExpired(true);
		return task;
	}

	public static void applyConfig(CallInfo callInfo, JSONObject result)
	{
		// A null result or callInfo leaves the call unchanged.
		if (result != null && callInfo != null)
		{
			callInfo.account = JsonUtils.getString(result, "id");
			// A missing maxDuration defaults to 7200 seconds (2 × 60 × 60); a missing minVal
			// defaults to 0.
			callInfo.timeoutSeconds = JsonUtils.getInt(result, "maxDuration", 2 * 60 * 60);
			callInfo.state = JsonUtils.getInt(result, "minVal", 0);
			callInfo.note = JsonUtils.getString(result, "sign");
		}
	}
}
