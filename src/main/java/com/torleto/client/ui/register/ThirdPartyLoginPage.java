/*
 * Runs a phone-entry page that also offers WeChat and QQ login. When a submitted phone equals the
 * saved groupType, the page goes straight to page 1. Otherwise AccountRequests.checkPhone runs
 * through a TaskQueue, and its outcome is cached in verifyState so a repeat submit skips the
 * request. QQ tokens from onActivityResult and OauthParams from piped event 170 both reach
 * onThirdPartyLogin, which refuses to start while loginInFlight is true and starts
 * LoginSession.loginByToken. LoginSession reports to loginCallback, which resets loginInFlight and
 * then finishes, shows a failure dialog, or moves to page 4 or 5, possibly after storing groupInfo
 * on the activity.
 */
package com.torleto.client.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.json.JsonUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.AppConfig;
import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.data.user.UserProfile;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.net.LoginSession;
import com.torleto.client.net.api.AccountRequests;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.platform.share.EmptyUiListener;
import com.torleto.client.platform.share.TencentShare;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * Shares the hosting activity's fields (groupType, groupTitle, groupIntro, groupInfo, pendingFlag)
 * with the other register pages through the overridden getActivity.
 */
public class ThirdPartyLoginPage extends DialogBaseController {

    private EditText phoneInput;
    private ImageView clearPhoneButton;
    private TextView submitButton;
    private TextView tagTextView;
    private LinearLayout tagLayout;
    private LinearLayout wechatLoginLayout;
    private LinearLayout qqLoginLayout;
    private UserProfile userInfo;
    /**
     * Becomes true when the text watcher sees a change that inserts fewer than 11 characters;
     * while false, a non-empty lastPhone is copied to the activity's groupIntro on submit.
     */
    private boolean phoneEdited = false;
    /**
     * Loaded from the saved profile's school field in loadSavedPhone; stays empty when the profile
     * has none.
     */
    private String lastPhone = "";
    private LinkTagHandler textTagConfig = null;
    FaceImageGetter faceProvider = null;
    /**
     * Holds a Boolean that is true while a token login started by onThirdPartyLogin is under way;
     * loginCallback puts false back for codes 1 to 7.
     */
    private Object loginInFlight = false;
    /**
     * Makes markResumed load the saved phone only on the first resume.
     */
    private boolean firstLoad = true;
    /**
     * Cached phone-check outcome: 0 means unchecked, 1 means the check returned true, 2 means it
     * returned false; editing the phone or a failed check resets it to 0.
     */
    private int verifyState = 0;
    /**
     * Always cancels the tip dialog first; codes 1 to 7 also clear loginInFlight, and any other
     * code does nothing more.
     */
    CodeCallback loginCallback = new CodeCallback() {
        @Override
        public void onCode(int code, Object data) {
            getTipDialog().cancel();
            Boolean idle = false;
            switch (code) {
                case 1: {
                    loginInFlight = idle;
                    // The session is released before finishing, so a later login can create a new
                    // one.
                    LoginSession.release();
                    getActivity().finishRegistration();
                    break;
                }
                case 2:
                case 4: {
                    loginInFlight = idle;
                    LoginSession.release();
                    // On failure the submit button is re-enabled and the progress dialog is reused
                    // as an OK-only, cancellable message dialog.
                    submitButton.setEnabled(true);
                    getProgressDialog().cancel();
                    SelectDialog2 dialog = getProgressDialog();
                    dialog.setTitle(R.string.login_dialog_title);
                    dialog.setIconType(DialogsIco.Logo);
                    dialog.setCancelable(true);
                    dialog.setButtons(DialogType.ok, null);
                    // Message choice: null data shows login_failed, data whose text is empty shows
                    // login_failed_empty, and any other data is shown as its own text.
                    if (data == null) {
                        dialog.setBodyTextRes(R.string.login_failed);
                    } else {
                        dialog.setBodyText(StringUtils.isEmpty(data.toString())
                                ? ResUtils.getString(R.string.login_failed_empty) : data.toString());
                    }
                    dialog.show();
                    break;
                }
                case 3: {
                    loginInFlight = idle;
                    LoginSession.release();
                    submitButton.setEnabled(true);
                    getProgressDialog().cancel();
                    SelectDialog2 dialog = getProgressDialog();
                    dialog.setTitle(R.string.login_dialog_title);
                    dialog.setIconType(DialogsIco.Logo);
                    dialog.setCancelable(true);
                    dialog.setButtons(DialogType.ok, null);
                    dialog.setBodyTextRes(R.string.login_failed);
                    dialog.show();
                    break;
                }
                case 5: {
                    loginInFlight = idle;
                    // Setting pendingFlag here makes RegisterFormPage build its LoginTypeParams
                    // branch on submit.
                    getActivity().pendingFlag = true;
                    getActivity().selectPage(4);
                    break;
                }
                case 6: {
                    loginInFlight = idle;
                    // groupInfo is replaced only when the data is an OpenAppParam; otherwise the
                    // activity keeps its earlier value before the page change.
                    if (data instanceof OpenAppParam) {
                        getActivity().groupInfo = (OpenAppParam) data;
                    }
                    getActivity().selectPage(4);
                    break;
                }
                case 7: {
                    loginInFlight = idle;
                    if (data instanceof OpenAppParam) {
                        getActivity().groupInfo = (OpenAppParam) data;
                    }
                    getActivity().selectPage(5);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public ThirdPartyLoginPage(UiNewRegisiterGroup activity) {
        super(activity);
    }

    /**
     * 设置带表情的提示文字，并按渠道显示或隐藏标签区域
     */
    private void setupFaceText() {
        // Renders the rule text with face images through the shared FaceImageGetter; the tag area
        // is hidden only when ChannelShield.isVersion1016 returns true.
        textTagConfig = new LinkTagHandler(getContext());
        FaceHelper.setFaceTextWithTags(null, tagTextView,
                ResUtils.getString(R.string.login_ask_rule), getFaceDrawer(FaceType.DefaultFace), textTagConfig);
        if (ChannelShield.isVersion1016()) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_submit_button:
                        phoneInput.clearFocus();
                        if (validatePhone()) {
                            // The untrimmed text must equal the groupType loaded from the saved
                            // profile; a match skips the network check and goes straight to page
                            // 1.
                            if (getActivity().groupType.equals(phoneInput.getText().toString())) {
                                getActivity().groupTitle = phoneInput.getText().toString().trim();
                                if (!phoneEdited && !StringUtils.isEmpty(lastPhone)) {
                                    getActivity().groupIntro = lastPhone;
                                }
                                getActivity().selectPage(1);
                            } else {
                                // A phone that differs from the saved one clears groupIntro;
                                // verifyCallback may set it again from lastPhone.
                                getActivity().groupIntro = "";
                                // The loading indicator is shown before the network check and
                                // hidden again when no network is available.
                                showLoading(true);
                                if (NetworkUtils.isNetworkAvailable()) {
                                    startVerification();
                                } else {
                                    showLoading(false);
                                    DialogUtils.showWirelessDialog(getActivity());
                                }
                            }
                        }
                        break;
                    case R.id.login_clear_phone_button:
                        phoneInput.setText("");
                        clearPhoneButton.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.wechat_login_button:
                        phoneInput.clearFocus();
                        if (WxApiHelper.isWeChatInstalled(getContext())) {
                            // Login controls stay disabled during WeChat auth until markResumed,
                            // onActivityResult or event status 173 re-enables them.
                            setLoginEnabled(false);
                            WxApiHelper.sendLoginAuth(getContext());
                        } else {
                            Dialogs.showMessage(getContext(), R.string.unintalled_wechat);
                        }
                        break;
                    case R.id.qq_login_button:
                        phoneInput.clearFocus();
                        // The session is created with loginCallback before the QQ SDK login
                        // starts; the SDK's answer comes back through onActivityResult.
                        LoginSession.create(true, loginCallback);
                        setLoginEnabled(false);
                        TencentShare.getInstance().login(getActivity());
                        break;
                }
            }
        };

        clearPhoneButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        wechatLoginLayout.setOnClickListener(listener);
        qqLoginLayout.setOnClickListener(listener);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Not implemented
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !"".equals(s.toString())) {
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
                // count is the number of characters inserted by this change. Example: typing one
                // digit gives count 1, which marks the phone as edited and resets verifyState,
                // while setText of an 11-digit saved phone gives count 11 and leaves both as they
                // were.
                if (count < 11) {
                    phoneEdited = true;
                    verifyState = 0;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Not implemented
            }
        });
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field is focused and holds non-blank text.
                if (hasFocus) {
                    if (!"".equals(phoneInput.getText().toString().trim())) {
                        clearPhoneButton.setVisibility(View.VISIBLE);
                    } else {
                        clearPhoneButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    clearPhoneButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void bindViews() {
        phoneInput = (EditText) findView(R.id.login_phone_input);
        clearPhoneButton = (ImageView) findView(R.id.login_clear_phone_button);
        submitButton = (TextView) findView(R.id.login_submit_button);
        tagTextView = (TextView) findView(R.id.min_tag_textView);
        tagLayout = (LinearLayout) findView(R.id.tag_layout);
        wechatLoginLayout = (LinearLayout) findView(R.id.wechat_login_button);
        qqLoginLayout = (LinearLayout) findView(R.id.qq_login_button);
    }

    /**
     * Handles piped event 170 whose data is an Intent: status 171 parses the "obj" extra as
     * OauthParams and logs in with it, status 173 re-enables the login controls, and a missing
     * status reads as -1 and is ignored.
     */
    private void registerPipingEvents() {
        final EventRegistry registry = new EventRegistry();
        registry.register(170, new EventListener() {
            @Override
            public void onEvent(Integer eventId, Object data, Object extra) {
                if (data instanceof Intent) {
                    int status = ((Intent) data).getIntExtra(
                            "nofince", -1);
                    if (status == 171) {
                        OauthParams oauth = JsonUtils.parseObject(((Intent) data).getStringExtra("obj"), OauthParams.class);
                        if (oauth != null) {
                            onThirdPartyLogin(oauth);
                        }
                    } else if (status == 173) {
                        setLoginEnabled(true);
                    }
                }
            }
        });
        super.registerPipeListener(registry);
    }

    /**
     * 启动验证流程
     */
    private void startVerification() {
        // A cached outcome reuses the earlier result without a request: 1 goes to page 1, 2 goes
        // to page 3, and 0 runs the check.
        if (verifyState == 1) {
            showLoading(false);
            getActivity().selectPage(1);
        } else if (verifyState == 2) {
            showLoading(false);
            getActivity().selectPage(3);
        } else {
            final TaskQueue verifyTask = new TaskQueue();
            verifyTask.setConsumers(verifyCallback, verifyCallback);
            verifyTask.start();
        }
    }

    /**
     * Two-phase listener like RegisterFormPage's: the first call stores the phone and optional
     * groupIntro, queues checkPhone's task and cancels the queue, and the handler call reads the
     * result. The tag and value are cast to Boolean, so the result must carry Booleans in both.
     * Tag true with value true caches 1 and opens page 1, value false caches 2 and opens page 3,
     * and tag false resets to 0 and shows the key as a message when present.
     */
    private TaskListener verifyCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                getActivity().groupTitle = phoneInput.getText().toString().trim();
                if (!phoneEdited && !StringUtils.isEmpty(lastPhone)) {
                    getActivity().groupIntro = lastPhone;
                }
                Task resultTask = AccountRequests.checkPhone(getActivity().groupTitle);
                task.getOwnerQueue().addResult(resultTask);
                task.getOwnerQueue().cancel();
            } else {
                showLoading(false);
                if ((Boolean) task.getTag()) {
                    if ((Boolean) task.getValue()) {
                        verifyState = 1;
                        getActivity().selectPage(1);
                    } else {
                        verifyState = 2;
                        getActivity().selectPage(3);
                    }
                } else {
                    verifyState = 0;
                    if (task.getKey() != null) {
                        Dialogs.showTipDialog(getContext(), task.getKey().toString());
                    }
                }
            }
        }
    };

    /**
     * Checks the raw, untrimmed phone text, so surrounding spaces can make an otherwise valid
     * number fail.
     */
    private boolean validatePhone() {
        if (!CheckUtils.isPhoneNumber(phoneInput.getText().toString())) {
            Dialogs.showMessage(getActivity(), R.string.bad_phone_number);
            phoneInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Fills the phone field and groupType from the profile's hometown and lastPhone from its
     * school; empty fields are skipped. The clear button is then gone unless the field has focus,
     * and when it has focus the cursor moves to the end.
     */
    private void loadSavedPhone() {
        if (phoneInput != null) {
            userInfo = GroupDataManager.loadProfile((String) null);
            if (userInfo != null) {
                if (!StringUtils.isEmpty(userInfo.hometown)) {
                    phoneInput.setText(userInfo.hometown);
                    getActivity().groupType = userInfo.hometown;
                }
                if (!StringUtils.isEmpty(userInfo.school)) {
                    lastPhone = userInfo.school;
                }
            }
            if (!phoneInput.isFocused()) {
                clearPhoneButton.setVisibility(View.GONE);
            }
            if (phoneInput.isFocused()) {
                phoneInput.setSelection(phoneInput.getText().length());
                clearPhoneButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void markResumed() {
        super.markResumed();
        setLoginEnabled(true);
        if (firstLoad) {
            firstLoad = false;
            loadSavedPhone();
        }
    }

    /**
     * Clears focus from the phone field, then sets the enabled state of the WeChat layout and,
     * when it is bound, the submit button.
     */
    private void setLoginEnabled(boolean en) {
        phoneInput.clearFocus();
        wechatLoginLayout.setEnabled(en);
        if (submitButton != null) {
            submitButton.setEnabled(en);
        }
    }

    @Override
    public UiNewRegisiterGroup getActivity() {
        return (UiNewRegisiterGroup) super.getActivity();
    }

    @Override
    public void init(Object data) {
        // Views and listeners are set up first; the permission request then starts after a 1000 ms
        // delay, and its callback shows the keyboard on the phone field whatever code it receives.
        inflateLayout(R.layout.page_third_party_login);
        bindViews();
        setupFaceText();
        bindListeners();
        registerPipingEvents();

        PermissionRequest req = PermissionRequest.create(getActivity());
        req.withPhoneStateMessage();
        req.withStorageMessage();
        req.setCallback(new TripleCallback() {
            @Override
            public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
                ResUtils.showKeyboard(getActivity(), phoneInput);
                phoneInput.requestFocus();
            }
        });
        req.requestAfter(1000L);
    }

    /**
     * Returns at once while loginInFlight is true, so a second OauthParams does not start a second
     * login. The session is created with loginCallback before the queued consumer calls
     * loginByToken on it.
     */
    private synchronized void onThirdPartyLogin(final OauthParams oauth) {
        synchronized (loginInFlight) {
            if (((boolean) loginInFlight)) {
                return;
            }
            loginInFlight = true;
        }
        LoginSession.create(true, loginCallback);
        final TaskQueue loginTask = new TaskQueue();
        loginTask.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                LoginSession.getInstance().loginByToken(true, oauth);
            }
        });
        loginTask.start();
        setLoginEnabled(true);
    }

    /**
     * Returns one cached FaceImageGetter, created on first use, and resets its large size to 25 by
     * 25 on each call.
     */
    FaceImageGetter getFaceDrawer(FaceType appFaceType) {
        if (faceProvider == null) {
            faceProvider = new FaceImageGetter(false);
        }
        faceProvider.setLargeSize(25, 25);
        return faceProvider;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setLoginEnabled(true);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10103 || requestCode == 10104 ||
                    requestCode == 11101) {
                final Tencent qqShare = Tencent.createInstance(AppConfig.QQ_APP_ID, getActivity());
                final OauthParams oauthParams = new OauthParams();
                Tencent.handleResultData(data, new EmptyUiListener() {
                    @Override
                    public void onCancel() {
                        super.onCancel();
                    }

                    @Override
                    public void onComplete(Object qq) {
                        super.onComplete(qq);
                        JSONObject token = JsonUtils.parseJSONObject(qq.toString());
                        if (token != null) {
                            try {
                                String openID = token.getString("openid");
                                String accessToken = token.getString("access_token");
                                String expires = token.getString("expires_in");
                                qqShare.setOpenId(openID);
                                qqShare.setAccessToken(accessToken, expires);
                                oauthParams.setQq();
                                oauthParams.setOpenAppType();
                                oauthParams.setOpenId(openID);
                            } catch (JSONException e) {
                                AppLogs.logException(e);
                            }
                        }
                        QQToken qqToken = qqShare.getQQToken();
                        UserInfo userInfo = new UserInfo(getActivity(), qqToken);
                        userInfo.getUserInfo(new EmptyUiListener() {
                            @Override
                            public void onComplete(Object userInfo) {
                                try {
                                    if (userInfo != null && oauthParams != null) {
                                        oauthParams.setExtraData(userInfo);
                                        onThirdPartyLogin(oauthParams);
                                    }
                                } catch (JSONException e) {
                                    AppLogs.logException(e);
                                }
                            }

                            @Override
                            public void onError(UiError error) {
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }

                    @Override
                    public void onError(UiError error) {
                        super.onError(error);
                    }
                });
            }
        }
    }
}
