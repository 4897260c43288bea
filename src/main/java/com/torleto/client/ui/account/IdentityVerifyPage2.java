/*
 * Collects a name, an ID number and front and back card images, then submits them as a multi-step
 * upload with a progress dialog. init reads any stored verification record, and if there is none,
 * fetches it through loadCallback. The picker result fills frontPath or backPath according to
 * pickTarget. submit runs submitCallback on a TaskQueue: it fetches a ServerToken, uploads each
 * compressed image, and then sends a final match request. The worker side reports back only
 * through resultHandler messages (1 failure, 2 success, 3 progress), while submitState lets the
 * cancel confirmation stop the worker between steps.
 */
package com.torleto.client.ui.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.data.user.Verification;
import com.torleto.client.model.param.PageTargetParams;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.TipsLayout;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class IdentityVerifyPage2 extends DialogBaseController {
	/**
	 * Set by the click listener: 0 for the back slot, 1 for the front slot; -1 until a slot is
	 * tapped.
	 */
	private int pickTarget = -1;
	private String frontPath = null, backPath = null;
	/**
	 * 1 while a submit is live; the cancel confirmation resets it to 0, and the worker returns at
	 * its next check.
	 */
	private int submitState = 0;

	private TipsLayout tipsLayout;
	private EditText nameEdit, idNumberEdit;
	private RelativeLayout frontLayout, backLayout;
	private ImageView frontImage, backImage;
	/**
	 * Fetched once by the first submit and then reused by later submits, so the token request is
	 * skipped on retries.
	 */
	ServerToken verifyInfo = null;

	private TextView submitView;

	private Verification cachedInfo;

	private ImageSelectSession imagePicker;

	PageTargetParams frontRequest = new PageTargetParams(), backRequest = new PageTargetParams();
	/**
	 * Receives each request whose upload succeeded; it is passed to the final match request.
	 */
	private List<PageTargetParams> submittedRequests = new ArrayList<>();

	/**
	 * Blocks re-entry into submit; only resultHandler cases 1 and 2 clear it.
	 */
	private boolean submitting = false;

	private LoadingDialog progressDialog = null;
	private SelectDialog2 confirmDialog = null;

	public IdentityVerifyPage2(BaseActivity activity) {
		super(activity);
	}

	private void bindClicks() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.left_view:
					getActivity().finish();
					break;
				case R.id.right_view:
					onSubmitClick();
					break;
				case R.id.back_view:
					// The back view stores 0 and the front view stores 1; onActivityResult treats
					// 1 as front and every other value as back.
					pickTarget = 0;
					openImagePicker();
					break;
				case R.id.front_view:
					pickTarget = 1;
					openImagePicker();
					break;
				}
			}
		};
		findView(R.id.left_view).setOnClickListener(listener);
		frontLayout.setOnClickListener(listener);
		backLayout.setOnClickListener(listener);
		submitView.setOnClickListener(listener);
	}

	private void bindViews() {
		tipsLayout = (TipsLayout) findView(R.id.top_tips);
		// Status 1 shows the tips banner in type 1; any other status, or no record at all, hides
		// it.
		if (cachedInfo != null && cachedInfo.idCardStatus == 1) {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsLayout.setType(1);
		} else
			tipsLayout.setVisibility(View.GONE);

		nameEdit = (EditText) findView(R.id.name_edit);
		idNumberEdit = (EditText) findView(R.id.id_number_edit);
		frontLayout = (RelativeLayout) findView(R.id.front_view);
		backLayout = (RelativeLayout) findView(R.id.back_view);
		frontImage = (ImageView) findView(R.id.front);
		backImage = (ImageView) findView(R.id.back);
		submitView = (TextView) findView(R.id.right_view);
	}

	private void loadInfo() {
		TaskQueue queue = new TaskQueue();
		// No task is added here; the queue only drives loadCallback, first off the handler and
		// then with fromHandler set.
		queue.setConsumers(loadCallback, loadCallback);
		queue.start();
	}

	private TaskListener loadCallback = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {
			// First pass: fetch the current user synchronously. A non-null key is queued as the
			// result and the queue is cancelled, which leads to the handler pass below.
			if (!task.fromHandler) {
				Task currentTask = UserRequests.getCurrentUser();
				if (currentTask.getKey() != null) {
					task.getOwnerQueue().addResult(currentTask);
					task.getOwnerQueue().cancel();
				} else if (currentTask.getValue() != null && currentTask.getValue().equals(304) && cachedInfo == null) {
					resultHandler.post(new Runnable() {
						@Override
						public void run() {
							Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.load_main_info_fail));
						}
					});
				}
			} else if (task.getTag() != null) {
				// Handler pass: a tag of false carries an error text in the key, and a tag of true
				// carries the Verification record.
				if (task.getTag().equals(false)) {
					Dialogs.showTipDialog(getActivity(), task.getKey().toString());
				} else if (task.getTag().equals(true)) {
					cachedInfo = (Verification) task.getKey();
				}
			}
		}

	};

	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			// The confirmation is built once and reused; choosing OK sets submitState to 0 so the
			// worker stops at its next check, and then closes the progress dialog.
			if (confirmDialog == null) {
				confirmDialog = new SelectDialog2(getActivity());
				confirmDialog.setBodyTextRes(R.string.cancel_pick);
				confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
					@Override
					public void onPick(DialogPick pick, SelectDialog2 dialog, Object data1, Object data2) {
						if (pick == DialogPick.ok) {
							submitState = 0;
							progressDialog.cancel();
						}
					}
				});
			}
			confirmDialog.show();
		}
	};

	private void showProgressDialog() {
		// Mode 2 and the cancel listener are set only when the dialog is created; every call then
		// resets it to mode 3 with a maximum of 2 and zero progress, so a retry starts clean.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(getActivity());
			progressDialog.setMode(2);
			progressDialog.setOnCancelListener(cancelListener);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMode(3);
		progressDialog.setMaxProgress(2);
		progressDialog.setProgress(0, 0);
		progressDialog.setTitle(R.string.in_submit_title);
		progressDialog.show();
	}

	private void openImagePicker() {
		if (imagePicker == null) {
			// Created lazily on the first pick and reused, with its selection cleared before each
			// launch so only the newly chosen image comes back.
			imagePicker = ImageSelectHelper.createMultiSelectReset(1);
		}
		imagePicker.clearSelected();

		Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
		intent.putExtra("pick_instance_id", imagePicker.getKey());
		// Request code 170 is the one onActivityResult matches.
		getActivity().startActivityForResult(intent, 170);
	}

	@Override
	public void init(Object model) {
		if (!checkPermission(1)) {
			getActivity().finish();
			return;
		}
		// Looks only at the locally stored record; if that is null, loadInfo fetches
		// asynchronously and the record lands in cachedInfo later, after the status-2 check below
		// has already run.
		if ((cachedInfo = VerificationDao.getVerification(UserSession.SYSTEM_USER_ID.longValue())) == null) {
			loadInfo();
		}
		// Status 2 ends the page with a tip before any layout is inflated.
		if (cachedInfo != null && cachedInfo.idCardStatus == 2) {
			Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.id_submit_state_passed));
			getActivity().finish();
			return;
		}
		inflateLayout(R.layout.activity_real_name_verify);
		bindViews();
		bindClicks();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1004 is handled here; any other code, including a cancelled picker,
		// goes to the superclass.
		if (resultCode == 1004) {
			if (data != null) {
				switch (requestCode) {
				case 170:
					for (MediaBase media : imagePicker.getSelectedItems()) {
						if (pickTarget == 1) {
							frontPath = media.filePath;
							if (frontPath != null) {
								// The image view is resized to its container's current size before
								// loading, so the decoded bitmap matches the box it fills.
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frontImage
										.getLayoutParams();
								layoutParams.width = frontLayout.getWidth();
								layoutParams.height = frontLayout.getHeight();
								frontImage.setLayoutParams(layoutParams);
								ImageLoadHelper.loadSizedObject((Context) getActivity(), frontImage, (Object) frontPath,
										frontLayout.getWidth(), frontLayout.getHeight());
							}
						} else {
							backPath = media.filePath;
							if (backPath != null) {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backImage
										.getLayoutParams();
								layoutParams.width = frontLayout.getWidth();
								layoutParams.height = frontLayout.getHeight();
								backImage.setLayoutParams(layoutParams);
								ImageLoadHelper.loadSizedObject((Context) getActivity(), backImage, (Object) backPath,
										backLayout.getWidth(), backLayout.getHeight());
							}
						}
					}
					break;
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void onSubmitClick() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (validateInput()) {
			if (NetworkUtils.isNetworkAvailable()) {
				submit();
			} else {
				DialogUtils.showWirelessDialog(getActivity());
			}
		}
	}

	public void showConfirmDialog() {
		SelectDialog2 dialog = getProgressDialog();
		dialog.setTitle(R.string.tips);
		dialog.setBodyText(ResUtils.getString(R.string.id_info_multiple_title));
		dialog.setCancelable(true);
		dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
			@Override
			public void onPick(DialogPick pick, SelectDialog2 dialog, Object data1, Object data2) {
				if (pick == DialogPick.ok) {
					if (NetworkUtils.isNetworkAvailable()) {
						submit();
					} else {
						DialogUtils.showWirelessDialog(getActivity());
					}
				}
			}
		});
		dialog.setButtonTextsRes(R.string.confirm, R.string.cancel);
		dialog.show();
	}

	/**
	 * 验证号码
	 */
	boolean validateInput() {
		// Both fields are trimmed; a one-character name such as "A" fails the length check below.
		String name = nameEdit.getText().toString().trim();
		String idNumber = idNumberEdit.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			Dialogs.showMessage(getActivity(), R.string.id_no_name_tip);
			nameEdit.requestFocus();
			nameEdit.setSelection(nameEdit.getText().length());
			return false;
		}
		if (name.length() < 2) {
			Dialogs.showMessage(getActivity(), R.string.id_no_name_tip);
			nameEdit.requestFocus();
			nameEdit.setSelection(nameEdit.getText().length());
			return false;
		}
		if (StringUtils.isEmpty(idNumber)) {
			Dialogs.showMessage(getActivity(), R.string.id_no_idno_tip);
			idNumberEdit.requestFocus();
			idNumberEdit.setSelection(idNumberEdit.getText().length());
			return false;
		}
		if (frontPath == null) {
			Dialogs.showMessage(getActivity(), R.string.id_no_image_front);
			return false;
		}
		if (backPath == null) {
			Dialogs.showMessage(getActivity(), R.string.id_no_image_back);
			return false;
		}

		// A result of 1 passes. A result of 2 opens a confirmation whose OK button calls submit
		// directly, without running these checks again. Any other result is a format error.
		int result = CheckUtils.checkIdNumber(idNumber);
		if (result == 1)
			return true;
		else if (result == 2) {
			showConfirmDialog();
			return false;
		}
		Dialogs.showMessage(getActivity(), R.string.id_no_idno_format_tip);
		idNumberEdit.requestFocus();
		idNumberEdit.setSelection(idNumberEdit.getText().length());
		return false;
	}

	/**
	 * 提交认证
	 */
	void submit() {
		// A tap while a submit is running is ignored.
		if (submitting) {
			return;
		}
		submitting = true;
		submitState = 1;
		// The trimmed name and ID travel only on frontRequest.
		frontRequest.setTargetName(nameEdit.getText().toString().trim());
		frontRequest.setTargetId(idNumberEdit.getText().toString().trim());

		showProgressDialog();
		TaskQueue queue = new TaskQueue();
		queue.addTask(new Task(submitCallback));
		queue.setConsumers(submitCallback, submitCallback);
		queue.start();
	}

	private TaskListener submitCallback = new TaskListener() {

		@Override
		public void onTaskDone(Task task) {
			// Worker pass; all UI updates from here go through resultHandler messages.
			if (!task.fromHandler) {
				if (verifyInfo == null) {
					// Count 1 makes the first syncMatchState call; a tag of true yields the
					// ServerToken used to sign both uploads.
					frontRequest.setCount(1);
					Task requieTask = UserRequests.syncMatchState(frontRequest, (List) null);
					if (requieTask.getTag() != null) {
						if (requieTask.getTag().equals(false)) {
							resultHandler.sendMessage(resultHandler.obtainMessage(1, requieTask.getKey().toString()));
							return;
						} else if (requieTask.getTag().equals(true)) {
							verifyInfo = (ServerToken) requieTask.getValue();
						}
					}
				}

				// Progress is step 0 at 10; the later steps send 40 while an upload is in flight
				// and 100 when it is done, with step 1 for the front and step 2 for the back.
				resultHandler.sendMessage(resultHandler.obtainMessage(3, 0, 10));
				if (submitState != 1) {
					return;
				}

				if (submitState != 1) {
					return;
				}

				// Both requests get the same server, token and id before prepare. If frontRequest
				// is expired, the uploads are skipped and the flow goes straight to the final
				// match request.
				if (!frontRequest.isExpired()) {

					frontRequest.setSign(verifyInfo.server);
					frontRequest.setRemark(verifyInfo.token);
					frontRequest.setBaseTime(verifyInfo.id);
					frontRequest.prepare();

					backRequest.setSign(verifyInfo.server);
					backRequest.setRemark(verifyInfo.token);
					backRequest.setBaseTime(verifyInfo.id);
					backRequest.prepare();

					// 压缩图片
					ImageCompressor imageCompressor = new ImageCompressor();
					// imagePicker is non-null here because validateInput needs both paths, and
					// those only come from the picker. If compression does not return 1, no local
					// path is set.
					frontRequest.setFilePath(frontPath);
					if (imageCompressor.load(frontRequest.filePath)) {
						imageCompressor.compress(imagePicker.getMaxWidth(), imagePicker.getMaxHeight());
						if (imageCompressor.getResult() == 1) {
							frontRequest.setLocalPath(imageCompressor.getOutputPath());
						}
					}

					resultHandler.sendMessage(resultHandler.obtainMessage(3, 0, 40));
					Task frontRequestTask = RequestHelper.requestWithHandler((ParamsBase) frontRequest, (Handler) null);
					if (frontRequest.hasLocalFile()) {
						// The compressed temp file is deleted as soon as the request returns,
						// whether the upload succeeded or not.
						imageCompressor.deleteOutput();
					}
					if (!(Boolean) frontRequestTask.getTag()) {
						resultHandler.sendMessage(resultHandler.obtainMessage(1, frontRequestTask.getKey().toString()));
						return;
					} else
						submittedRequests.add(frontRequest);
					resultHandler.sendMessage(resultHandler.obtainMessage(3, 1, 100));

					// 压缩图片
					ImageCompressor imageCompressor2 = new ImageCompressor();
					backRequest.setFilePath(backPath);
					if (imageCompressor2.load(backRequest.filePath)) {
						imageCompressor2.compress(imagePicker.getMaxWidth(), imagePicker.getMaxHeight());
						if (imageCompressor2.getResult() == 1) {
							backRequest.setLocalPath(imageCompressor2.getOutputPath());
						}
					}

					resultHandler.sendMessage(resultHandler.obtainMessage(3, 1, 40));
					Task backRequestTask = RequestHelper.requestWithHandler((ParamsBase) backRequest, (Handler) null);
					if (backRequest.hasLocalFile()) {
						imageCompressor2.deleteOutput();
					}
					if (!(Boolean) backRequestTask.getTag()) {
						resultHandler.sendMessage(resultHandler.obtainMessage(1, backRequestTask.getKey().toString()));
						return;
					} else
						submittedRequests.add(backRequest);
					resultHandler.sendMessage(resultHandler.obtainMessage(3, 2, 100));
				}

				if (submitState != 1) {
					return;
				}

				// Count 2 marks the final match call, which sends the list of successful uploads;
				// a tag of true carries an optional message back as the key.
				frontRequest.setCount(2);

				Task frontRequestTask = UserRequests.syncMatchState(frontRequest, submittedRequests);
				if (submitState != 1) {
					return;
				}

				if (frontRequestTask.getTag() != null) {
					if (frontRequestTask.getTag().equals(false)) {
						resultHandler.sendMessage(resultHandler.obtainMessage(1, frontRequestTask.getKey().toString()));
						return;
					} else if (frontRequestTask.getTag().equals(true)) {
						resultHandler.sendMessage(resultHandler.obtainMessage(2, frontRequestTask.getKey()));
					}
				}
			}
		}
	};

	/**
	 * Built with the no-argument constructor, so it dispatches on the looper of the thread that
	 * constructs the page.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 1:
				submitting = false;
				progressDialog.cancel();
				Dialogs.showTipDialog(getActivity(), msg.obj.toString());
				break;
			case 2:
				submitting = false;
				progressDialog.cancel();
				// A null payload falls back to the generic done text; the page closes in either
				// case.
				if (msg.obj != null) {
					Dialogs.showTipDialog(getActivity(), msg.obj.toString());
				} else
					Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.id_submit_state_update_done));
				getActivity().finish();
				break;
			case 3:
				progressDialog.setProgress(msg.arg1, msg.arg2);
				break;
			}
			super.dispatchMessage(msg);
		}
	};
}
