/*
 * A dialog page that takes a phone number, validates it and asks the server about it through
 * ClientConfigLoader.checkLogin, then opens either the login-code screen or the registration tag.
 * requestCode stores the trimmed number in verifiedPhone and disables the submit button;
 * sendCodeCallback reads that number and re-enables the button in its handler phase. When the
 * login-code screen returns OK under request 184, notifyBindSuccess sends a broadcast and a piping
 * event, shows the main tab, reports code 1 to resultListener and finishes the activity.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.platform.BRExt;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.platform.events.piping.PipingBus;
import com.torleto.platform.tools.ResUtils;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.net.NetworkUtils;
import app.json.CheckUtils;

public class PhoneVerifyPage extends DialogBaseController {
	private EditText phoneInput;
	private ImageView clearButton;
	private TextView submitButton;
	/**
	 * Optional; when set, it receives onCode(1, null) just before the activity finishes on either
	 * OK result path.
	 */
	private CodeCallback resultListener;
	/**
	 * The trimmed number from the last submit that passed validation; the callback reads it for
	 * checkLogin and for the intents of both follow-up screens.
	 */
	private String verifiedPhone;

	public PhoneVerifyPage(BaseActivity activity) {
		super(activity);
		// The layout must be inflated before findViews looks up its children, and
		// bindClickListeners dereferences the found views, so these three calls must keep this
		// order.
		inflateLayout(R.layout.v_signin_phone);
		this.findViews();
		this.bindClickListeners();
	}

	@Override
	public void init(Object dataObject) {
	}

	public void setResultListener(CodeCallback resultCallback) {
		this.resultListener = resultCallback;
	}

	public void setSubmitEnabled(boolean enable) {
		if (this.submitButton != null) {
			this.submitButton.setEnabled(enable);
		}
	}

	private void bindClickListeners() {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_clear:
					phoneInput.setText("");
					clearButton.setVisibility(View.INVISIBLE);
					break;
				case R.id.btn_submit:
					requestCode();
					break;
				}
			}
		};

		this.submitButton.setOnClickListener(l);
		this.clearButton.setOnClickListener(l);

		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the clear icon visible only while the field holds text: typing "1" shows
				// it, and deleting back to "" hides it.
				if (s == null || "".equals(s.toString())) {
					clearButton.setVisibility(View.INVISIBLE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	private void findViews() {
		this.phoneInput = (EditText) this.findView(R.id.et_input);
		this.clearButton = (ImageView) this.findView(R.id.iv_clear);
		this.submitButton = (TextView) this.findView(R.id.btn_submit);
	}

	private void requestCode() {
		// The keyboard is hidden first, so it also closes when validation fails and returns early.
		ResUtils.hideKeyboard(getActivity());
		if (!validatePhone())
			return;

		String phone = this.phoneInput.getText().toString().trim();
		this.verifiedPhone = phone;
		if (NetworkUtils.isNetworkAvailable()) {
			// Blocks repeated submits until the handler phase of sendCodeCallback re-enables the
			// button; the offline path never disables it.
			submitButton.setEnabled(false);
			sendVerifyCode();
		} else {
			DialogUtils.showWirelessDialog(getActivity());
		}
	}
	
	boolean validatePhone() {	
		String phone = phoneInput.getText().toString().trim();
		// Input under six characters after trimming, such as "12345", is rejected before the
		// fuller check; both failures show the same message and refocus the field.
		if (phone.length()<6) {
			Dialogs.showMessage(this.getActivity(), R.string.v_error_format_phone);
			phoneInput.requestFocus();
			return false;
		}
		else if (!CheckUtils.isValidPhone(phone)) {
			Dialogs.showMessage(this.getActivity(), R.string.v_error_format_phone);
			phoneInput.requestFocus();
			return false;
		}else{
			return true;
		}
	}

	void sendVerifyCode() {
		// A new queue is started on each submit, and the same listener fills both consumer roles,
		// so onTaskDone runs once per phase and fromHandler tells the phases apart.
		TaskQueue tq = new TaskQueue();
		TaskListener listener = sendCodeCallback;
		tq.setConsumers(listener, listener);
		tq.start();
	}

	private TaskListener sendCodeCallback = new TaskListener() {
		@Override
		public void onTaskDone(Task task) {
			if(!task.fromHandler){
				// The first phase adds the checkLogin Task as the queue's result and then cancels
				// the queue; the handler phase reads that task's tag, value and key.
				Task post =ClientConfigLoader.checkLogin(PhoneVerifyPage.this.verifiedPhone);
				task.getOwnerQueue().addResult(post);
				task.getOwnerQueue().cancel();
			}else{
				submitButton.setEnabled(true);
				// A true tag branches on the Boolean value: true opens code entry and false opens
				// the registration tag. When the tag is false, the key, if present, is shown as a
				// tip.
				boolean c = (Boolean) task.getTag();
				
				if (c) {
					boolean b = (Boolean) task.getValue();	
					if (b) {
						// Request code 184 brings the returned result back to onActivityResult,
						// which then calls notifyBindSuccess.
						ActivityNavigator.getInstance().openForResult(ViewType.VInputLoginCode, PhoneVerifyPage.this.getActivity(), IntentFactory.intentForUsername(PhoneVerifyPage.this.verifiedPhone), 184);
					} else {
						TagNavigator.openTag(PhoneVerifyPage.this.getActivity(), ServerTag.open_reg, IntentFactory.intentForContent(PhoneVerifyPage.this.verifiedPhone));
					}
				}else if (task.getKey()!=null) {
					Dialogs.showTipDialog(getContext(), task.getKey().toString());
				}
			}
		}
	};	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Request 173 only reports to the listener and finishes, while
		// 184 also runs the broadcasts in notifyBindSuccess.
		if (resultCode == -1) {
			if (requestCode == 173) {
				if (this.resultListener != null) {
					this.resultListener.onCode(1, null);
				}
				getActivity().finish();
			} else if (requestCode == 184) {
				notifyBindSuccess();
				return;
			}
		}
	}

	private void notifyBindSuccess() {

		// Both the broadcast and the piping post (key 169) carry nofince 168; the listener is
		// notified before finish() so that it still runs while the activity is alive.
		Intent data = new Intent(BRExt.ACTION_APP_SERVICE);
		data.putExtra("nofince", 168);
		data.putExtra("check", true);
		BRExt.sendAuthenticated(getActivity(), data);

		Intent data2 = new Intent();
		data2.putExtra("nofince", 168);
		PipingBus.getInstance().post(169, data2);

		AppManager.showMainTab(this.getContext());

		if (this.resultListener != null) {
			this.resultListener.onCode(1, null);
		}
		getActivity().finish();
	}

}
