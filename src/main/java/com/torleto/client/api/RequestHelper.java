/*
 * Uploads one file or a list of files through ApiRequests and reports on a Task whether
 * EntityParser could fill the params' file info from the reply. Both methods share one flow: the
 * tag starts as Boolean.FALSE, a missing reply or a failed isSuccess stores a message as the key
 * and returns early, and only a non-null result that fillFileInfo accepts turns the tag to TRUE.
 */
package com.torleto.client.api;

import android.os.Handler;

import app.callback.Task;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.parser.EntityParser;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.ui.IndexedKeys;
import com.torleto.platform.tools.AppLogs;

import java.util.List;

public class RequestHelper extends IndexedKeys
{
	public static Task requestWithHandler(ParamsBase paramsBase, Handler handler)
	{
		Task task = new Task();
		task.setTag(Boolean.FALSE);

		ApiResponse response = ApiRequests.uploadFile(paramsBase);
		if (!response.responded)
		{
			task.setKey(response.result);
			return task;
		}
		else if (!response.isSuccess())
		{
			task.setKey(response.getMsg());
			return task;
		}

		try
		{
			JSONObject result = response.getResult();
			if (result != null)
			{
				// A false return or a thrown exception both leave the tag FALSE with no key, so
				// the two cases look the same on the task.
				boolean success = EntityParser.fillFileInfo(paramsBase, result);
				if (success)
					task.setTag(Boolean.TRUE);
			}
		}
		catch (Exception e)
		{
			AppLogs.logException(e);
		}
		return task;
	}

	public static Task requestWithList(ParamsBase base, List<String> list)
	{
		Task task = new Task();
		task.setTag(Boolean.FALSE);

		// Same steps as requestWithHandler, but several paths are uploaded together and the single
		// reply fills base.
		ApiResponse response = ApiRequests.uploadFiles(base, list);
		if (!response.responded)
		{
			task.setKey(response.result);
			return task;
		}
		else if (!response.isSuccess())
		{
			task.setKey(response.getMsg());
			return task;
		}

		try
		{
			JSONObject result = response.getResult();
			if (result != null)
			{
				boolean success = EntityParser.fillFileInfo(base, result);
				if (success)
					task.setTag(Boolean.TRUE);
			}
		}
		catch (Exception e)
		{
			AppLogs.logException(e);
		}

		return task;
	}
}
