/*
 * Password-reset form: the user enters a phone number, requests a verification code for it, types
 * the code and a new password, and submits. Code sending is delegated to a VerificationCodeDialog
 * bound to the send button in forget mode; loadingDialog shows while it works and is closed from
 * its callback. Submitting first runs validateInput, then a TaskQueue whose resetCallback sends
 * phone, code and password through UserRequests.bindPhone and reports the outcome. On success the
 * session is logged out, the login screen is opened and this page finishes. init must bind the
 * views before creating the code sender, which needs sendCodeButton.
 */
package com.torleto.client.ui.profile;

import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.model.param.OpenIdInfo;
import com.torleto.client.model.param.VerificationCodeModelEnum;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.UserRequests;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.VerificationCodeHelper;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.VerificationCodeDialog;
import com.torleto.platform.tools.ResUtils;

/**
 * 忘记密码界面
 */
public class ResetPasswordPage extends DialogBaseController {
    boolean passwordVisible = false;     //密码是否可见
    /**
     * Shown while a code is being requested; closed by the code sender's callback and by
     * markFinished.
     */
    LoadingDialog loadingDialog;
    /**
     * Shown while the reset request runs; closed when the result arrives or the page finishes.
     */
    LoadingDialog resetDialog;

    private TextView submitButton;
    private EditText phoneInput;
    /**
     * Holds the verification code the user types.
     */
    private EditText extraInput;
    private EditText passwordInput;
    private ImageView clearPhoneButton;
    private ImageView clearPasswordButton;
    private ImageView togglePasswordButton;
    private TextView sendCodeButton;
    private TextView passwordHint;

    /**
     * Phone number cached by the last code request or validation; cleared whenever the phone field
     * changes.
     */
    private String phoneText;
    VerificationCodeDialog codeSender;
    
    public ResetPasswordPage(BaseActivity context){
        super(context);
    }

    @Override
    public void markFinished() {
        // Cancelling both dialogs before the base class finishes keeps neither on screen after the
        // page is gone; either may still be null if its action never ran.
        if(loadingDialog!=null)
            loadingDialog.cancel();
        if(resetDialog!=null)
            resetDialog.cancel();
        super.markFinished();
    }

    private void bindViews(){
        phoneInput = (EditText) this.findView(R.id.phone_input_ep);
        extraInput = (EditText) this.findView(R.id.phone_extra_input);
        passwordInput = (EditText) this.findView(R.id.password_input_ep);
        sendCodeButton = (TextView) this.findView(R.id.get_code_btn_ep);
        submitButton = (TextView) this.findView(R.id.sure_btn_ep);
        clearPhoneButton = (ImageView) this.findView(R.id.clear_phonenum_btn_ep);
        clearPasswordButton = (ImageView) this.findView(R.id.clear_password_btn_ep);
        togglePasswordButton = (ImageView) this.findView(R.id.toggle_password_btn_ep);
        passwordHint = (TextView) this.findView(R.id.password_hint_tv_ep);
    }
    
    private void showLoadingDialog() {
        // Only the first call creates and shows the dialog; later calls find the field already set
        // and do nothing.
        if(loadingDialog == null) {
            loadingDialog = getTipDialog();
            loadingDialog.setTitle(R.string.loadData);
            loadingDialog.setCancelable(true);
            loadingDialog.show();
        }
    }
    
    private void bindClicks() {
        
        android.view.View.OnClickListener listener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sure_btn_ep:
                        if (validateInput()) {
                            submitReset();
                        }
                        break;

                    case R.id.toggle_password_btn_ep:
                        // Switches between masked and plain text input. The cursor is moved back
                        // to the end after each change of input type, so typing continues where it
                        // left off.
                        if (passwordVisible) {
                            passwordVisible = false;
                            togglePasswordButton.setImageResource(R.drawable.ic_hide_password);
                            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            Editable etext = passwordInput.getText();
                            Selection.setSelection(etext, etext.length());
                        } else {
                            passwordVisible = true;
                            togglePasswordButton.setImageResource(R.drawable.ic_show_password);
                            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            Editable etext = passwordInput.getText();
                            Selection.setSelection(etext, etext.length());
                        }
                        break;

                    case R.id.clear_phonenum_btn_ep:
                        phoneInput.setText("");
                        clearPhoneButton.setVisibility(View.INVISIBLE);
                        break;

                    case R.id.clear_password_btn_ep:
                        passwordInput.setText("");
                        clearPasswordButton.setVisibility(View.INVISIBLE);
                        break;

                    case R.id.get_code_btn_ep:
                        // The trimmed number must be non-empty and pass CheckUtils.isMobile. Each
                        // failure shows its message, focuses the field and breaks out before any
                        // code is sent.
                        phoneText = phoneInput.getText().toString().trim();
                        if(null != phoneText && !phoneText.equals("")){
                            if(!CheckUtils.isMobile(phoneText)){
                                Dialogs.showMessage(getActivity(), R.string.telePleaseOk);
                                phoneInput.requestFocus();
                                break;
                            }
                        }else{
                            Dialogs.showMessage(getActivity(), R.string.noPhone);
                            phoneInput.requestFocus();
                            break;
                        }
                        // The code sender is given the account before reload, so it requests a
                        // code for this number.
                        codeSender.setAccount(phoneText);
                        showLoadingDialog();
                        codeSender.reload();
                        break;

                    case R.id.backBtn:
                        getActivity().finish();
                        break;
                }
            }
        };
        // One listener serves every button and dispatches on the view id.
        submitButton.setOnClickListener(listener);
        sendCodeButton.setOnClickListener(listener);
        clearPhoneButton.setOnClickListener(listener);
        clearPasswordButton.setOnClickListener(listener);
        togglePasswordButton.setOnClickListener(listener);
        findView(R.id.backBtn).setOnClickListener(listener);
        
        phoneInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is visible only while the field has text.
                if(s != null && !"".equals(s.toString())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }

                    // Drops the cached number so no stale value is kept after an edit.
                    phoneText = "";


            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        passwordInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and visibility-toggle buttons appear only while a password has been
                // typed.
                if(s != null && !"".equals(s.toString())) {
                    clearPasswordButton.setVisibility(View.VISIBLE);
                    togglePasswordButton.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordButton.setVisibility(View.INVISIBLE);
                    togglePasswordButton.setVisibility(View.INVISIBLE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The password-rules hint shows only while the password field has focus.
                if(hasFocus) {
                    passwordHint.setVisibility(View.VISIBLE);
                } else {
                    passwordHint.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void submitReset() {
        // The dialog can be dismissed with back but not by touching outside it.
        resetDialog = getTipDialog();
        resetDialog.setTitle(R.string.reseting);
        resetDialog.setCancelable(true);
        resetDialog.setCanceledOnTouchOutside(false);
        resetDialog.show();
        TaskQueue queue = new TaskQueue();
        queue.addTask(new Task(resetCallback));
        queue.setConsumers(resetCallback, resetCallback);
        queue.start();
    }
    
    private TaskListener resetCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if(!task.fromHandler) {
                // Reads the three fields at request time, trimmed, and sends them through
                // UserRequests.bindPhone. The tag of the returned task is cast to Boolean and
                // copied with its key into a new result task for the handler branch.
                OpenIdInfo info = new OpenIdInfo();
                info.password = passwordInput.getText().toString().trim();//new activated password
                info.phone = phoneInput.getText().toString().trim();//phone number
                info.code = extraInput.getText().toString().trim();//verification code

                Task requestTask = UserRequests.bindPhone(info);
                if((Boolean)requestTask.getTag()){
                    task.getOwnerQueue().addResult(new Task(true, requestTask.getKey()));
                    task.getOwnerQueue().cancel();
                } else {
                    task.getOwnerQueue().addResult(new Task(false, requestTask.getKey()));
                    task.getOwnerQueue().cancel();
                }
            } else {
                resetDialog.cancel();
                // Both outcomes show the key text. On success the session is logged out and
                // cleared, the login screen is opened from AppManager.mainTab and this activity is
                // finished.
                if (task.getTag().equals(false)) {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                } else if (task.getTag().equals(true)) {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    LoginSession.logoutAndClear();
                    TagNavigator.openTag(AppManager.mainTab,
                            ServerTag.open_login,
                            null);

                    getActivity().finish();
                }
            }
        }
    };

    private void initCodeSender(){
        // The code sender drives sendCodeButton and asks for codes of type forget.
        codeSender = new VerificationCodeDialog(getActivity(), sendCodeButton, VerificationCodeModelEnum.forget);
        codeSender.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int code, Object param, Object data, Object extra){
                // Result code 1 closes the loading dialog opened by showLoadingDialog; other codes
                // leave it open.
                if(code == 1) {
                    loadingDialog.cancel();
                }
            }
        });
    }
    
    public boolean validateInput() {
        // Checks run in a fixed order, and the first failure shows its message, focuses the
        // offending field and returns false. The order is: phone empty, password empty, phone
        // format, a password for which ResUtils.toBoolean is true, password rules from
        // CheckUtils.isPassword, then an empty code. The method also refreshes the cached
        // phoneText.
        phoneText=phoneInput.getText().toString().trim();
        // The emptiness test uses the untrimmed text, while the format test below uses the trimmed
        // one.
        if(StringUtils.isEmpty(phoneInput.getText().toString())) {
            Dialogs.showMessage(getActivity(), R.string.phone_cannot_empty);
            phoneInput.requestFocus();
            return false;
        }
        if(StringUtils.isEmpty(passwordInput.getText().toString())) {
            Dialogs.showMessage(getActivity(), R.string.psw_requirements);
            passwordInput.requestFocus();
            return false;
        }
        if(!CheckUtils.isMobile(phoneText)){
            Dialogs.showMessage(getActivity(), R.string.telePleaseOk);
            phoneInput.requestFocus();
            return false;
        }
        if (ResUtils.toBoolean(passwordInput.getText().toString().trim())) {
            Dialogs.showMessage(getActivity(), R.string.notEmpty);
            passwordInput.requestFocus();
            return false;
        }
        if(!CheckUtils.isPassword(passwordInput.getText().toString().trim())){
            Dialogs.showMessage(getActivity(), R.string.psw_requirements);
            passwordInput.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(extraInput.getText().toString().trim())) {
            Dialogs.showMessage(getActivity(), R.string.code_cannot_empty);
            extraInput.requestFocus();
            return false;
        }
        return true;
    }
    
    @Override
    public void init(Object data) {
        inflateLayout(R.layout.forgetpasswordpage);
        new VerificationCodeHelper();
        // Views are bound first, then the code sender that wraps sendCodeButton is created, then
        // listeners that call into both are attached.
        bindViews();
        initCodeSender();
        bindClicks();
    }
}
