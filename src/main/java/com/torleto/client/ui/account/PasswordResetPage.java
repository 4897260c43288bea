/*
 * Collects two secret values and a six-character code, asks VerificationCodeDialog to send the
 * code, then submits everything as a LoginTypeParams marked by setAccountPwd through
 * UserRequests.updateNotifyState. init inflates the layout, binds views, sets up the sender and
 * then the click listener. The code button checks the two values first, and submit checks the code
 * as well. The TaskQueue calls submitCallback twice: first to build and send the request, then
 * with fromHandler set to show the result, and the page closes on success.
 */
package com.torleto.client.ui.account;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.model.param.LoginTypeParams;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.PwdEditText;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.VerificationCodeDialog;
import com.torleto.platform.tools.ResUtils;

public class PasswordResetPage extends DialogBaseController {
	private TextView hintView;
	private PwdEditText passwordEdit, payPasswordEdit;
	private EditText codeEdit;
	private TextView sendCodeView;
	private TextView submitView;

	VerificationCodeDialog verifyCodeSender;
	LoadingDialog sendCodeDialog, submitDialog;
	LoginTypeParams resetParams = null;

	public PasswordResetPage(BaseActivity activity) {
		super(activity);
	}

	private void initSender() {
		CallDataHolder callDataHolder = CallDataHolder.getInstance();
		// With bindType 2 the page shows the second hint text; any other value shows the first.
		if (callDataHolder.getUserInfo(UserSession.SYSTEM_USER_ID, true).bindType == 2) {
			hintView.setText(R.string.reset_pay_send_tip2);
		} else
			hintView.setText(R.string.reset_pay_send_tip1);

		verifyCodeSender = new VerificationCodeDialog(getActivity(), sendCodeView, VerificationCodeModelEnum.accountpwd);
		verifyCodeSender.setCallback(new TripleCallback() {
			@Override
			public void onTriple(int arg1, Object arg2, Object arg3, Object arg4) {
				// The sender reports 1 to close the progress dialog opened when the code button
				// was tapped.
				if (arg1 == 1) {
					submitDialog.cancel();
				}
			}
		});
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
				case R.id.send_sms_view:
					// Sending a code needs only the two values to pass; the code field is checked
					// only on submit.
					if (validateReset()) {
						showSubmitDialog();
						verifyCodeSender.reload();
					}
					break;
				}
			}
		};
		findView(R.id.left_view).setOnClickListener(listener);
		sendCodeView.setOnClickListener(listener);
		submitView.setOnClickListener(listener);
	}

	private void bindViews() {
		passwordEdit = (PwdEditText) findView(R.id.password_edit);
		// The first field takes digits up to 20 characters, although validation later accepts only
		// 6 to 16.
		passwordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		passwordEdit.setEditHint(R.string.password_hint);
		passwordEdit.setEditLength(20);
		payPasswordEdit = (PwdEditText) findView(R.id.pay_password_edit);
		payPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		payPasswordEdit.setEditHint(R.string.pay_password_hint);
		// The second field is capped at 6 characters, the exact length validation requires.
		payPasswordEdit.setEditLength(6);
		codeEdit = (EditText) findView(R.id.code_edit);
		sendCodeView = (TextView) findView(R.id.send_sms_view);
		submitView = (TextView) findView(R.id.right_view);
		hintView = (TextView) findView(R.id.send_sms_tip);
	}

	private void showSubmitDialog() {
		if (submitDialog == null) {
			submitDialog = getTipDialog();
			submitDialog.setTitle(R.string.in_verifying_title);
			submitDialog.setCancelable(true);
			submitDialog.show();
		} else
			submitDialog.show();
	}

	private void showSendCodeDialog() {
		if (sendCodeDialog == null) {
			sendCodeDialog = getTipDialog();
			sendCodeDialog.setTitle(R.string.pay_voide_send_hint);
			sendCodeDialog.setCancelable(true);
			sendCodeDialog.show();
		} else
			sendCodeDialog.show();
	}

	private void onSubmitClick() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		if (validatePayPassword()) {
			if (NetworkUtils.isNetworkAvailable()) {
				// Disabled until the handler pass reports failure; on success the page finishes
				// instead.
				submitView.setEnabled(false);
				submit();
			} else {
				DialogUtils.showWirelessDialog(getActivity());
			}
		}
	}

	void submit() {
		showSendCodeDialog();
		TaskQueue queue = new TaskQueue();
		// No task is added; the queue calls submitCallback off the handler and then with
		// fromHandler set.
		queue.setConsumers(submitCallback, submitCallback);
		queue.start();
	}

	private TaskListener submitCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if (!task.fromHandler) {
				resetParams = new LoginTypeParams();
				resetParams.setAccountPwd();
				resetParams.phone = UserSession.userName;
				// The second field's value goes into password and the first field's value goes
				// into thirdPhone.
				resetParams.password = payPasswordEdit.getEditText();
				resetParams.thirdPhone = passwordEdit.getEditText();
				resetParams.code = codeEdit.getText().toString().trim();

				Task resultTask = UserRequests.updateNotifyState(resetParams);
				task.getOwnerQueue().addResult(resultTask);
				// The result task is queued and the queue cancelled, which leads to the handler
				// branch below with that task's tag and key.
				task.getOwnerQueue().cancel();
			} else {
				sendCodeDialog.cancel();
				if (task.getTag().equals(false)) {
					Dialogs.showTipDialog(getActivity(), task.getKey().toString());
					submitView.setEnabled(true);
				} else if (task.getTag().equals(true)) {
					Dialogs.showTipDialog(getActivity(), task.getKey().toString());
					getActivity().finish();
				}
			}
		}
	};

	@Override
	public void create() {
		// Both dialogs are dismissed when the page is created again, so neither stays on screen
		// from an earlier run.
		if (sendCodeDialog != null) {
			sendCodeDialog.cancel();
		}
		if (submitDialog != null) {
			submitDialog.cancel();
		}
		super.create();
	}

	boolean validateReset() {
		String password = passwordEdit.getEditText();
		String payPassword = payPasswordEdit.getEditText();
		// Length must be between 6 and 16, so a 17-digit entry is rejected with the same tip as a
		// 5-digit one.
		if (password.length() < 6) {
			Dialogs.showMessage(getActivity(), R.string.reset_pay_password_tip);
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getEditText().length());
			return false;
		}
		if (password.length() > 16) {
			Dialogs.showMessage(getActivity(), R.string.reset_pay_password_tip);
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getEditText().length());
			return false;
		}
		// Unless the session is verified, the first field must equal UserSession.userAvatar.
		if (!UserSession.verified && !password.equals(UserSession.userAvatar)) {
			Dialogs.showMessage(getActivity(), R.string.register_mobile_error);
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getEditText().length());
			return false;
		}
		if (payPassword.length() != 6) {
			Dialogs.showMessage(getActivity(), R.string.pay_password_tip);
			payPasswordEdit.requestFocus();
			payPasswordEdit.setSelection(payPasswordEdit.getEditText().length());
			return false;
		}
		return true;
	}

	boolean validatePayPassword() {
		String password = passwordEdit.getEditText();
		String payPassword = payPasswordEdit.getEditText();
		if (password.length() < 6) {
			Dialogs.showMessage(getActivity(), R.string.reset_pay_password_tip);
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getEditText().length());
			return false;
		}
		if (password.length() > 16) {
			Dialogs.showMessage(getActivity(), R.string.reset_pay_password_tip);
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getEditText().length());
			return false;
		}
		if (!UserSession.verified && !password.equals(UserSession.userAvatar)) {
			Dialogs.showMessage(getActivity(), R.string.register_mobile_error);
			passwordEdit.requestFocus();
			passwordEdit.setSelection(passwordEdit.getEditText().length());
			return false;
		}
		if (payPassword.length() != 6) {
			Dialogs.showMessage(getActivity(), R.string.pay_password_tip);
			payPasswordEdit.requestFocus();
			payPasswordEdit.setSelection(payPasswordEdit.getEditText().length());
			return false;
		}
		// Runs the same four checks as validateReset, plus the trimmed code must be exactly 6
		// characters.
		if (codeEdit.getText().toString().trim().length() != 6) {
			Dialogs.showTipDialog(getActivity(), ResUtils.formatResString(R.string.pay_voide_code_hint, new Object[] {}));
			codeEdit.requestFocus();
			codeEdit.setSelection(codeEdit.getText().length());
			return false;
		}
		return true;
	}

	@Override
	public void init(Object model) {
		if (!checkPermission(1)) {
			getActivity().finish();
			return;
		}
		inflateLayout(R.layout.activity_retrieve_password);
		new VerificationCodeHelper();
		// bindViews must run before initSender, which writes to hintView and hands sendCodeView to
		// the sender.
		bindViews();
		initSender();
		bindClicks();
	}
}
