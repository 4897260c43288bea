/*
 * Shows an account and password form and sends both to the set-password request. submitListener
 * checks the fields, then queues one task; the host attaches it through getSubmitListener. In the
 * worker pass taskListener makes the request and queues result tasks tagged 0, 1 or 2; in the
 * handler pass it shows their messages or exits. On success the session tokens are stored in
 * UserSession and GroupDataManager.
 */
package com.torleto.client.ui.profile;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.ui.activity.UiProperty;
import com.torleto.platform.tools.ResUtils;
import com.torleto.platform.ui.BasePage;

public class RegisterView extends BasePage {
	/**
	 * Empty because all setup happens in the constructor.
	 */
	@Override
	public void create() {	
		
	}
	EditText accountInput;
	EditText passwordInput;
	CheckBox showPasswordBox;
	View contentView;
	private ImageView accountClear;
	private ImageView passwordClear;
	InputMethodManager inputMethodManager;
	Handler handler = new Handler();
	
	UiProperty uiProperty;
	
	
	
	private View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String account = accountInput.getText().toString();
			
			String passWord = passwordInput.getText().toString();

			// Checks run in this order: account present, isValidPassword, password present,
			// password different from account, then length 6 to 16. The first failure shows its
			// message and focuses that field.
			if (StringUtils.isEmpty(account)) {
				uiProperty.showResultCode(2131691299);
				accountInput.requestFocus();
				ResUtils.showKeyboard(uiProperty, accountInput);
				return;
			}
			
			if (!CheckUtils.isValidPassword(passWord)) {
				uiProperty.showResultCode(2131691305);
				passwordInput.requestFocus();
				ResUtils.showKeyboard(uiProperty, passwordInput);
				return;
			}
			
			if (StringUtils.isEmpty(passWord)) {
				uiProperty.showResultCode(2131691298);
				passwordInput.requestFocus();
				ResUtils.showKeyboard(uiProperty, passwordInput);
				return;
			}
			
			if (account.equals(passWord)) {
				uiProperty.showResultCode(2131691297);
				passwordInput.requestFocus();
				ResUtils.showKeyboard(uiProperty, passwordInput);
				return;
			}
			
			// For example, a 20-character password that reaches this check gets the over-16
			// message; a 4-character one gets the under-6 message.
			if (passWord.length() > 16 || passWord.length() < 6) {
				if (passWord.length() > 16) {
					uiProperty.showMessage(ResUtils.formatResString(2131690730, new Object[]{}));
				} else if (passWord.length() < 6){
					uiProperty.showMessage(ResUtils.formatResString(2131690731, new Object[]{}));
				}
				passwordInput.requestFocus();
				ResUtils.showKeyboard(uiProperty, passwordInput);
				return;
			}
			
			TaskQueue taskQueue = new TaskQueue();
			// The account travels as the task key and the password as its value.
			taskQueue.addTask(new Task(taskListener, account, passWord));
			taskQueue.setConsumers(taskListener, taskListener);
			taskQueue.start();
		}
	};
	
	private View.OnClickListener clearListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.account_clear:
				accountInput.setText("");
				break;
			case R.id.pwd_clear:
				passwordInput.setText("");
				break;
			default:
				break;
			}
		}
	};
	
	private TaskListener taskListener = new TaskListener() {
		
		@Override
		public void onTaskDone(Task task) {
			// Worker pass. A response that is not ok queues tag 0 with its result. A successful
			// one stores token and imToken (empty when absent) and saves the session. It puts the
			// password into UserSession.userAvatar and saveAccount, queues tag 1 with the message,
			// then tag 2 500 ms later. Any other response queues tag 0 with the message.
			if (!task.fromHandler) {
				String account = (String) task.getKey();
				String passWord = (String) task.getValue();
				
				ApiResponse apiResponse = ApiRequests.requestSetPwd(account, passWord);
				
				if (!apiResponse.isOk()) {
										
					task.getOwnerQueue().addResult(new Task(0, apiResponse.result));
					task.getOwnerQueue().cancel();
					
					return;
				}
				
				if (apiResponse.isSuccess()) {
					
					UserSession.sessionToken = JsonUtils.getString(apiResponse.getData(), "token", "");
					UserSession.sessionSecret = JsonUtils.getString(apiResponse.getData(), "imToken", "");

					GroupDataManager.saveSession(UserSession.sessionToken,
							UserSession.sessionSecret);
					
					UserSession.userAvatar = passWord;
					
					 
					GroupDataManager.saveAccount(passWord);
					

					task.getOwnerQueue().addResult(new Task(1, apiResponse.getMsg()));
					task.getOwnerQueue().cancel();

					SystemClock.sleep(500);
					
					task.getOwnerQueue().addResult(new Task(2));
					
					task.getOwnerQueue().cancel();

				} else {				
					task.getOwnerQueue().addResult(new Task(0, apiResponse.getMsg()));
					task.getOwnerQueue().cancel();
				}
				return;
			}
			
			// Handler pass: showLoading(0, true) runs for every result task before its tag is
			// read.
			uiProperty.showLoading(0, true);
			
			if (task.getTag() == null) {
				return;
			}
			
			// tags 0 and 1 carry a message, tag 2 closes the screen
			if (task.getTag().equals(0)) {
				uiProperty.showMessage(task.getKey().toString());
			} else if (task.getTag().equals(1)) {
				uiProperty.showMessage(task.getKey().toString());
			} else if (task.getTag().equals(2)) {
				uiProperty.exit();
			}
		}
	};
	
	
	public RegisterView(UiProperty uiProperty) {
		// The UiProperty must also be a Context, because it is cast for the base page.
		super((Context) uiProperty);
		
		this.uiProperty = uiProperty;
		
		inflateLayout(2131493122);
		
		initViews();
		
		inputMethodManager = (InputMethodManager) uiProperty.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void initViews() {		
		contentView = getContainer();
		accountInput = (EditText)findView(R.id.inputnameet);
		passwordInput = (EditText)findView(R.id.inputpasset);
		showPasswordBox = (CheckBox)findView(R.id.viewpass);
		accountClear = (ImageView) findView(R.id.account_clear);
		passwordClear = (ImageView) findView(R.id.pwd_clear);
		
		// Checked means plain text, matching the HideReturns transformation set next.
		showPasswordBox.setChecked(true);

		accountInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		
		accountClear.setOnClickListener(clearListener);
		passwordClear.setOnClickListener(clearListener);
		
		// Both inputs take no input for the first 200 ms, then switch to the password variation.
		accountInput.setInputType(InputType.TYPE_NULL);
		passwordInput.setInputType(InputType.TYPE_NULL);
		
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				accountInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}, 200);
		
		showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					accountInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					accountInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
								
				// Changing the transformation would move the cursor, so it is put back at the end
				// of each field.
				accountInput.setSelection(accountInput.length());
				passwordInput.setSelection(passwordInput.length());
			}
		});
		
		accountInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each clear button is visible only while its field has text.
				s = (s == null ? "" : s);
				
				if (s.toString().equals("")) {
					if (accountClear.getVisibility() == View.VISIBLE) {
						accountClear.setVisibility(View.GONE);
					}
				} else {
					if (!(accountClear.getVisibility() == View.VISIBLE)) {
						accountClear.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		passwordInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				s = (s == null ? "" : s);
				
				if (s.toString().equals("")) {
					if (passwordClear.getVisibility() == View.VISIBLE) {
						passwordClear.setVisibility(View.GONE);
					}
				} else {
					if (!(passwordClear.getVisibility() == View.VISIBLE)) {
						passwordClear.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On a press of the content view the keyboard is hidden unless the window already
				// asks for it hidden. The listener returns true, so every touch on this view is
				// consumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) { 
					switch (v.getId()) {
					case R.id.inputnameet:
					case R.id.inputpasset:
						break;
					default:
						if(uiProperty.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
							inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),0);		
						}
						break;
					}
				} 
				
				return true;
			} 
		});
	}
	
	/**
	 * The page binds no submit control itself; the host must attach this listener.
	 */
	public View.OnClickListener getSubmitListener() {
		return submitListener;
	}

	@Override
	public void init(Object obj) {
	}

}
