/*
 * Wraps the AndPermission library to check or request runtime permissions grouped into numeric
 * types. A caller creates a request, adds types through the with...Message methods, and may set a
 * TripleCallback. Each added type maps to permission strings through getPermissionsForType, and
 * these are stored in permissionMap. The caller then either checks silently with hasAllPermissions
 * or asks with requestNow, requestAfter or requestDelayed. A grant reports 1 to the callback. A
 * denial leads to a retry dialog or a settings dialog, and a request that is not retried ends with
 * 0. The requesting flag and requester are state shared by requestPermissions, handleResult and
 * the dialogs.
 */
package com.torleto.client.platform.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.core.AppContext;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.jtycore.R;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.BasePage;
import com.torleto.platform.ui.SuperActivity;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Request;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class PermissionRequest
{
	/**
	 * Receives onTriple(1, ...) on grant and onTriple(0, ...) when the request ends without one.
	 */
	TripleCallback callback = null;
	/**
	 * Set once a retry dialog has been shown in the current round; a further denial then ends the
	 * request instead of offering another retry. Cleared at the start of requestPermissions.
	 */
	private boolean requesting = false;
	Request requester = null;
	String message = "";
	/**
	 * Added types in insertion order, without duplicates; buildMessage numbers them in this order.
	 */
	ArrayList<Integer> permissionTypes = null;
	/**
	 * Maps each permission string to the type that added it; its keys are what gets requested and
	 * checked.
	 */
	private HashMap<String, Integer> permissionMap = null;
	/**
	 * create sets at most one of these three, based on the runtime class of the given context;
	 * getContext checks them in priority order.
	 */
	Context context = null;
	Activity activity = null;
	SuperActivity superActivity = null;
	/**
	 * When non-empty, buildMessage returns it unchanged instead of generating text.
	 */
	String customMessage = "";
	/**
	 * Holds the numbered-list text for requests with several types; it lives on the instance, and
	 * each buildMessage call appends to it.
	 */
	String multiMessage = "";
	
	/**
	 * 添加电话状态权限申请
	 */
	public PermissionRequest withPhoneStateMessage()
	{
		// The message is set only when the type is newly added. With several types the last added
		// type's text wins, and buildMessage uses it only when a single type is present.
		if (addPermissionType(9))
		{
			message = ResUtils.formatResString(R.string.permission_reuest_msg_war, new Object[]{});
		}
		return this;
	}
	
	/**
	 * 添加手机存储权限申请
	 */
	public PermissionRequest withStorageMessage()
	{
		if (addPermissionType(1))
			message = ResUtils.formatResString(R.string.permission_reuest_msg, new Object[]{});
		return this;
	}
	
	/**
	 * Checks only and never prompts. Before Android M permissions are granted at install time, so
	 * it returns true. It also returns true when there is no context or no types were added, and
	 * false as soon as one permission is denied.
	 */
	public boolean hasAllPermissions()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
		Context context = getContext();
		if (context == null) return true;
		Set<String> names = permissionMap.keySet();
		for (String permission : names)
		{
			if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED)
			{
				return false;
			}
		}
		return true;
	}
	
	public String[] getPermissionArray()
	{
		// Keys come out in hash order, not insertion order.
		if (permissionMap == null) return null;
		return this.permissionMap.keySet().toArray(new String[0]);
	}
	
	/**
	 * 添加定位权限申请
	 */
	public PermissionRequest withLocationMessage()
	{
		if (addPermissionType(5))
			message = ResUtils.formatResString(R.string.permission_reuest_msg_war, new Object[]{});
		return this;
	}
	
	/**
	 * 添加相机权限申请
	 */
	public PermissionRequest withCameraMessage()
	{
		if (addPermissionType(2))
			message = ResUtils.formatResString(R.string.permission_reuest_msg, new Object[]{});
		return this;
	}
	
	/**
	 * 添加麦克风权限申请
	 */
	public PermissionRequest withMicrophoneMessage()
	{
		if (addPermissionType(6))
			message = ResUtils.formatResString(R.string.permission_reuest_msg, new Object[]{});
		return this;
	}
	
	public static PermissionRequest create(BasePage basePage)
	{
		// Prefers the page's activity so dialogs and the settings screen can use it; otherwise
		// falls back to the page's context.
		if (basePage.getActivity() != null) return create(basePage.getActivity());
		return create(basePage.getContext());
	}
	
	/**
	 * 创建授权请求会话类
	 *
	 * @param context
	 */
	public static PermissionRequest create(Context context)
	{
		PermissionRequest request = new PermissionRequest();
		request.permissionMap = new HashMap<String, Integer>(3);
		request.permissionTypes = new ArrayList<Integer>(1);
		// A SuperActivity is stored in its own field because showKillDialog checks it to decide
		// whether to wait for onActivityResult.
		if (context instanceof SuperActivity)
			request.superActivity = (SuperActivity) context;
		else if (context instanceof Activity)
			request.activity = (Activity) context;
		else request.context = context;
		return request;
	}
	
	/**
	 * 授权请求回调
	 *
	 * @param callback
	 * @return
	 */
	public PermissionRequest setCallback(TripleCallback callback)
	{
		this.callback = callback;
		return this;
	}
	
	private String buildMessage(List<String> deniedPermissions)
	{
		// Chooses the dialog text: the custom message if one is set, the single-type message when
		// only one type was added, otherwise a numbered list of type names.
		if (this.customMessage != null && this.customMessage != "") return this.customMessage;
		if (permissionTypes.size() > 1)
		{
			if (StringUtils.isEmpty(multiMessage))
			{
				multiMessage = ResUtils.getString(R.string.permission_multiple_prefix_tip);
			}
			multiMessage += "\n";
			List<Integer> deniedTypes = null;
			// With a non-empty denied list, only types that own a denied permission are listed,
			// each once; with null or an empty list, every added type is listed. Example: types
			// [9, 1] with only READ_PHONE_STATE denied give the prefix, a newline, then a tab,
			// "1:" and the phone-info name.
			if (deniedPermissions != null && deniedPermissions.size() > 0)
			{
				deniedTypes = new ArrayList<Integer>(2);
				for (String permission : deniedPermissions)
				{
					Integer type = permissionMap.get(permission);
					if (type != null && type > 0 && !deniedTypes.contains(type)) deniedTypes.add(type);
				}
			}
			int line = 1;
			List<Integer> typeList = deniedTypes == null ? permissionTypes : deniedTypes;
			for (int type : typeList)
			{
				String nmString = getPermissionName(type);
				multiMessage += "\t" + line + ":" + nmString + "\n";
				line++;
			}
			return multiMessage;
		}
		else return message;
	}
	
	/**
	 * Falls back to the application context, so callers get a context even when create was given
	 * null.
	 */
	private Context getContext()
	{
		if (superActivity != null) return superActivity;
		if (activity != null) return activity;
		if (context != null) return context;
		return AppContext.getApplication();
	}
	
	private String getPermissionName(int permissionType)
	{
		// Returns the display name used in the numbered list; an unknown type gives "".
		switch (permissionType)
		{
			case 9:
				return ResUtils.getString(R.string.permission_name_phone_info);
			case 1:
				return ResUtils.getString(R.string.permission_name_storage);
			case 2:
				return ResUtils.getString(R.string.permission_name_camera);
			case 3:
				return ResUtils.getString(R.string.permission_name_calendar);
			case 10:
				return ResUtils.getString(R.string.permission_name_phone_call);
			case 4:
				return ResUtils.getString(R.string.permission_name_contacts);
			case 5:
				return ResUtils.getString(R.string.permission_name_location);
			case 6:
				return ResUtils.getString(R.string.permission_name_microphone);
			case 11:
				return ResUtils.getString(R.string.permission_name_phone_calllog);
			case 7:
				return ResUtils.getString(R.string.permission_name_sensors);
			case 8:
				return ResUtils.getString(R.string.permission_name_sms);
			case 15:
				return ResUtils.getString(R.string.permission_name_install_packages);
			case 13:
				return ResUtils.getString(R.string.permission_name_phone_accout);
			case 12:
				return ResUtils.getString(R.string.permission_name_phone_status);
			case 14:
				return ResUtils.getString(R.string.permission_name_install_packages);
			default:
				return "";
		}
	}
	
	/**
	 * 获取授权类型字串集
	 *
	 * @param permissionType
	 * @return
	 */
	public static String[] getPermissionsForType(int permissionType)
	{
		// Types 1 to 8 map to the library's permission groups, and 9 to 15 map to one or two
		// manifest permissions. Any other type returns null, which addPermissionType treats as
		// unknown and does not add.
		switch (permissionType)
		{
			case 9:
				return new String[]{Manifest.permission.READ_PHONE_STATE};
			case 10:
				return new String[]{Manifest.permission.CALL_PHONE};
			case 13:
				return new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS};
			case 11:
				return new String[]{Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG};
			case 12:
				return new String[]{Manifest.permission.ADD_VOICEMAIL, Manifest.permission.USE_SIP};
			case 15:
				return new String[]{Manifest.permission.WRITE_APN_SETTINGS};
			case 14:
				return new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES};
			case 5:
				return Permission.Group.LOCATION;
			case 1:
				return Permission.Group.STORAGE;
			case 2:
				return Permission.Group.CAMERA;
			case 4:
				return Permission.Group.CONTACTS;
			case 3:
				return Permission.Group.CALENDAR;
			case 7:
				return Permission.Group.SENSORS;
			case 8:
				return Permission.Group.SMS;
			case 6:
				return Permission.Group.MICROPHONE;
		}
		return null;
	}
	
	/**
	 * 显示授权提示信息对话框
	 *
	 * @param executor
	 * @param deniedPermissions
	 */
	private void showRationale(final RequestExecutor executor, List<String> deniedPermissions)
	{
		// Without an executor there is nothing to retry, so no dialog is shown.
		if (executor == null) return;
		SelectDialog2 dialog = new SelectDialog2(getContext());
		dialog.setTitle(R.string.permission_title);
		dialog.setBodyText(buildMessage(deniedPermissions));
		// Not cancelable, so the user has to pick one of the two buttons.
		dialog.setCancelable(false);
		dialog.setCallbackOnCancel(true);
		dialog.setButtonTextsRes(R.string.permission_resume, R.string.dialog_cancel);
		// Continue retries through the executor. Cancel opens a second, also non-cancelable dialog
		// that offers one more retry, and cancelling that one cancels the executor.
		dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
		{
			@Override
			public void onPick(DialogPick des, SelectDialog2 source, Object param1, Object param2)
			{
				if (des == DialogPick.ok)
				{
					executor.execute();
				}
				else
				{
					SelectDialog2 dialog = new SelectDialog2(getContext());
					dialog.setTitle(R.string.permission_title);
					dialog.setBodyTextRes(R.string.permission_request_error_tip);
					dialog.setCancelable(false);
					dialog.setCallbackOnCancel(true);
					dialog.setButtonTextsRes(R.string.permission_resume, R.string.dialog_cancel);
					dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
					{
						@Override
						public void onPick(DialogPick des, SelectDialog2 source, Object param1, Object param2)
						{
							if (des == DialogPick.ok)
							{
								executor.execute();
							}
							else
							{
								executor.cancel();
							}
						}
					});
					dialog.show();
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示终止的提示信息对话框
	 */
	private void showKillDialog()
	{
		// Shown when the library offers no executor to retry. Continue opens the app's permission
		// settings with request code 10010; cancel ends the request with a message and a 0
		// callback.
		SelectDialog2 dialog = new SelectDialog2(getContext());
		dialog.setTitle(R.string.permission_title);
		dialog.setBodyTextRes(R.string.permission_request_error_kill);
		dialog.setCancelable(false);
		dialog.setCallbackOnCancel(true);
		dialog.setButtonTextsRes(R.string.permission_resume, R.string.dialog_cancel);
		dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener()
		{
			@Override
			public void onPick(DialogPick des, SelectDialog2 source, Object param1, Object param2)
			{
				if (des == DialogPick.ok)
				{
					//请求码10010的结果在onActivityResult中处理
					com.yanzhenjie.permission.AndPermission.permissionSetting(getContext()).execute(10010);
					// When the request was created from a SuperActivity, the outcome is left to
					// this class's onActivityResult with code 10010. Other contexts report 0 right
					// away without waiting for the settings screen.
					if (superActivity == null)
					{
						updateMediaManager(false);
						if (callback != null) callback.onTriple(0, null, null, null);
					}
				}
				else
				{
					Dialogs.showMessage(getContext(), ResUtils.getString(R.string.permission_request_end));
					updateMediaManager(false);
					if (callback != null) callback.onTriple(0, null, null, null);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 请求授权
	 */
	public void requestNow()
	{
		requestAfter(0);
	}
	
	/**
	 * 延迟ms请求授权
	 *
	 * @param ms
	 */
	public void requestAfter(long ms)
	{
		// A positive delay posts the request onto the context's main looper; zero or a negative
		// value requests at once on the calling thread.
		if (ms > 0) requestDelayed(new Handler(getContext().getMainLooper()), ms);
		else requestPermissions();
	}
	
	/**
	 * 指定Handler延迟授权请求
	 *
	 * @param handler
	 * @param delay
	 */
	public void requestDelayed(Handler handler, long delay)
	{
		// A null handler or a non-positive delay falls back to an immediate request.
		if (handler == null || delay <= 0)
		{
			requestPermissions();
		}
		else
		{
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					requestPermissions();
				}
			}, delay);
		}
	}
	
	private void requestPermissions()
	{
		// Starts a new round: clearing the flag allows one retry dialog again.
		requesting = false;
		
		// Builds a library request for every permission in permissionMap; all handlers below are
		// registered before start() is called.
		requester = com.yanzhenjie.permission.AndPermission.
				with(getContext()).
				permission(getPermissionArray()).
				a(permissionTypes);
		//需要说明时直接继续请求
		requester.rationale(new com.yanzhenjie.permission.Rationale()
		{
			@Override
			public void showRationale(Context context, List<String> permissions, RequestExecutor executor)
			{
				executor.execute();
			}
		});
		//授权通过
		requester.onGranted(new com.yanzhenjie.permission.Action()
		{
			@Override
			public void onAction(List<String> list)
			{
				try
				{
					// For storage types the media paths are re-initialised before the caller hears
					// 1; an exception from either step is logged rather than thrown into the
					// library.
					updateMediaManager(true);
					if (callback != null) callback.onTriple(1, null, null, null);
				}
				catch (Exception e)
				{
					AppLogs.logException(e);
				}
			}
		});
		//授权被拒绝
		requester.onDenied(new com.yanzhenjie.permission.Action()
		{
			@Override
			public void onAction(@NonNull List<String> list)
			{
				// The library's denied list is not taken at face value. On M and later, every
				// permission in the map is checked again, and handleResult runs only if one is
				// still denied. If all turn out granted, nothing is reported.
				Context context = getContext();
				if (context == null)
				{
					handleResult(list);
					return;
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					for (String name : permissionMap.keySet())
					{
						if (context.checkSelfPermission(name) == PackageManager.PERMISSION_DENIED)
						{
							handleResult(list);
							return;
						}
					}
				}
				else
				{
					handleResult(list);
				}
			}
		});
		
		requester.start();
	}
	
	/**
	 * 返回结果处理
	 *
	 * @param deniedPermissions
	 */
	private void handleResult(List<String> deniedPermissions)
	{
		// Both outcomes of the always-denied check take the same steps. On the first denial of a
		// round, it shows the retry dialog if requester.a() returns an executor, or the settings
		// dialog if not. A denial after that retry ends with a message and a 0 callback.
		if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(getContext(), deniedPermissions))
		{
			if (requesting)
			{
				Dialogs.showMessage(getContext(), R.string.permission_request_end);
				updateMediaManager(false);
				if (callback != null) callback.onTriple(0, null, null, null);
			}
			else
			{
				RequestExecutor executor = requester.a();
				if (executor != null)
				{
					requesting = true;
					showRationale(executor, deniedPermissions);
				}
				else
				{
					showKillDialog();
				}
			}
		}
		else
		{
			if (requesting)
			{
				Dialogs.showMessage(getContext(), R.string.permission_request_end);
				updateMediaManager(false);
				if (callback != null) callback.onTriple(0, null, null, null);
			}
			else
			{
				RequestExecutor executor = requester.a();
				if (executor != null)
				{
					requesting = true;
					showRationale(executor, deniedPermissions);
				}
				else
				{
					showKillDialog();
				}
			}
		}
	}
	
	/**
	 * 页面执行路由处理
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only the settings screen opened with code 10010 is handled. A null denied list is
		// passed, so any retry dialog that follows lists every added type.
		if (requestCode == 10010)
		{
			handleResult((List<String>) null);
		}
	}
	
	/**
	 * 更新媒体资源管理器
	 *
	 * @param finish
	 */
	private void updateMediaManager(boolean finish)
	{
		// Acts only when storage (type 1) was requested. After a grant it re-initialises paths
		// when the card is not reported mounted; after a refusal it does so when the card is
		// mounted.
		if (permissionTypes.contains(1))
		{
			if (finish)
			{
				if (!MediaManager.isSdCardMounted()) MediaManager.initPaths();
			}
			else
			{
				if (MediaManager.isSdCardMounted()) MediaManager.initPaths();
			}
		}
	}
	
	private boolean addPermissionType(int type)
	{
		// Returns true only for a new, known type. Each of its permission strings is mapped to
		// that type, so a later type that shares a string would take the string over.
		if (permissionTypes.contains(type)) return false;
		String[] permissions = getPermissionsForType(type);
		if (permissions != null)
		{
			permissionTypes.add(type);
			for (String permission : permissions)
				permissionMap.put(permission, type);
			return true;
		}
		return false;
	}
}
