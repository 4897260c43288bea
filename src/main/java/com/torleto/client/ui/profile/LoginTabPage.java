/*
 * Builds a login screen with two pages in a non-swiping pager, an account login page at index 0
 * and a phone verify page at index 1, plus QQ and WeChat buttons. Each third-party button creates
 * a LoginSession bound to loginListener and disables every submit control before handing off to
 * the external app. Results come back in one of two ways. An event 170 can carry OAuth parameters
 * as JSON. For QQ, onActivityResult gathers the token and user info. Both routes end in
 * submitLogin, and loginListener turns the session's result code into closing to the main tab, a
 * failure dialog, phone binding or registration. Leaving with the back key takes two presses
 * within 2000 ms.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.AppConfig;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.net.LoginSession;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.platform.share.EmptyUiListener;
import com.torleto.client.platform.share.TencentShare;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.adapter.viewGroupPaper.TabCardPaperAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.app.AppNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.NoScrollViewPager;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;
import com.dravirix.packet.R;
import com.dravirix.packet.wxapi.WxApiHelper;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录注册界面
 */
public class LoginTabPage extends DialogBaseController {
    /**
     * Both tab pages are null until setupPages creates them, which is why every use of them checks
     * for null.
     */
    private AccountLoginPage firstTab;
    private PhoneVerifyPage secondTab;

    private List<ViewGroup> pageViews;

    private LinearLayout bottomLayout;
    private LinearLayout tabOneLayout;
    private TextView tabOneText;
    private ImageView tabOneIndicator;
    private LinearLayout tabTwoLayout;
    private TextView tabTwoText;
    private ImageView tabTwoIndicator;

    private ImageView wechatButton;
    private ImageView qqButton;

    private NoScrollViewPager viewPager;

    /**
     * True from the first back press until exitHandler gets message 1 after 2000 ms.
     */
    private boolean exitPending = false;

    private TabCardPaperAdapter adapter;

    public LoginTabPage(BaseActivity activity) {
        super(activity);
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.login_tab_two_id:
                        tabOneText.setTextColor(ResUtils.getColor(R.color.colorPrimary));
                        tabTwoText.setTextColor(ResUtils.getColor(R.color.MainContextGray));
                        tabOneIndicator.setVisibility(View.INVISIBLE);
                        tabTwoIndicator.setVisibility(View.VISIBLE);
                        // The pager does not scroll, so tab changes happen only through these
                        // clicks. Tab two maps to pager index 1.
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.login_tab_one_id:
                        tabOneText.setTextColor(ResUtils.getColor(R.color.MainContextGray));
                        tabTwoText.setTextColor(ResUtils.getColor(R.color.colorPrimary));
                        tabOneIndicator.setVisibility(View.VISIBLE);
                        tabTwoIndicator.setVisibility(View.INVISIBLE);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.qqImageView:
                        // The session and its listener are created before the QQ login starts, and
                        // the buttons stay disabled until a result or an activity result
                        // re-enables them.
                        LoginSession.create(true, loginListener);
                        setButtonsEnabled(false);
                        TencentShare.getInstance().login(getActivity());
                        break;
                    case R.id.wechat_login_one_id:
                        // When WeChat is not installed, only a message is shown. No session is
                        // created and the buttons stay enabled.
                        if (WxApiHelper.isWeChatInstalled(getContext())) {
							LoginSession.create(true, loginListener);
							setButtonsEnabled(false);
							WxApiHelper.sendLoginAuth(getContext());
                        } else {
                            Dialogs.showMessage(getContext(), R.string.wx_not_installed);
                        }
                        break;
                }
            }
        };

        tabOneLayout.setOnClickListener(clickListener);
        tabTwoLayout.setOnClickListener(clickListener);

        wechatButton.setOnClickListener(clickListener);
        qqButton.setOnClickListener(clickListener);
    }

    private void registerEvents() {
		EventRegistry registry = new EventRegistry();
		registry.register(170, new EventListener() {
			@Override
			public void onEvent(Integer type, Object param, Object result) {
				if (param instanceof Intent) {
					Intent intent = (Intent) param;
					// Any event 170 carrying an Intent re-enables the buttons, whatever its
					// nofince value.
					setButtonsEnabled(true);
					int nofince = intent.getIntExtra("nofince", -1);
					switch (nofince) {
						case 171:
							// The "obj" extra is parsed as JSON into OauthParams. A null parse
							// result skips the login.
							OauthParams oauthParams = JsonUtils.fromJson(intent.getStringExtra("obj"), OauthParams.class);
							if (oauthParams != null) {
								submitLogin(oauthParams);
							}
							break;
						case 168:
							getActivity().finish();
							break;
						case 173:
							setButtonsEnabled(true);
							break;
					}
				}
			}
		});
        super.registerPipeListener(registry);
    }

    private void setupPages() {
        // Pages are built only once. Their add order sets the pager index of each, and both report
        // through finishListener.
        if (this.pageViews == null) {
            pageViews = new ArrayList<>();

            firstTab = new AccountLoginPage(getActivity());
            firstTab.setCallback(finishListener);
            pageViews.add(firstTab.getContainer());

			secondTab = new PhoneVerifyPage(getActivity());
			secondTab.setResultListener(finishListener);
			pageViews.add(secondTab.getContainer());

            adapter.setPages(pageViews);
        }

        //初始显示登录界面
        viewPager.setCurrentItem(0);
    }

    /**
     * Only result code 1 from either tab closes the activity. Any other code leaves the screen
     * open.
     */
    private CodeCallback finishListener = new CodeCallback() {
        @Override
        public void onCode(int resultCode, Object data) {
            if (resultCode == 1) {
                getActivity().finish();
            }
        }
    };

    private CodeCallback loginListener = new CodeCallback() {
        @Override
        public void onCode(int resultCode, Object resultData) {
            // The buttons are re-enabled first, for every result code, including codes this switch
            // does not handle.
            setButtonsEnabled(true);
            switch (resultCode) {
                case 1://成功，切换主界面
                    LoginSession.release();
                    closeWithHome();
                    break;
                // Codes 2 and 4 show the progress dialog again as a failure prompt. A null
                // resultData gives the login_failed text, an empty string gives login_error, and
                // any other value shows its own text. For example, resultData "bad token" is shown
                // as is.
                case 2:
                case 4:
                    LoginSession.release();
                    getProgressDialog().cancel();
                    SelectDialog2 dialog2 = getProgressDialog();
                    dialog2.setTitle(R.string.Dialog_LoginFail);
                    dialog2.setIconType(DialogsIco.Logo);
                    dialog2.setCancelable(true);
                    dialog2.setButtons(DialogType.ok, null);
                    if (resultData == null)
                        dialog2.setBodyTextRes(R.string.login_failed);
                    else
                        dialog2.setBodyText(StringUtils.isEmpty(resultData.toString()) ? ResUtils.getString(R.string.login_error) : resultData.toString());
                    dialog2.show();
                    break;
                // Code 3 always shows the generic login_failed body, whatever resultData holds.
                case 3:
                    LoginSession.release();
                    getProgressDialog().cancel();
                    SelectDialog2 dialog3 = getProgressDialog();
                    dialog3.setTitle(R.string.Dialog_LoginFail);
                    dialog3.setIconType(DialogsIco.Logo);
                    dialog3.setCancelable(true);
                    dialog3.setButtons(DialogType.ok, null);
                    dialog3.setBodyTextRes(R.string.login_failed);
                    dialog3.show();
                    break;
				// Code 5 passes resultData as JSON to the phone bind view and keeps this activity
				// open.
				case 5:
					AppNavigator.getInstance().open(ViewType.VThirdPhoneBind, getContext(), IntentFactory.intentForObj(JsonUtils.toJson(resultData)));
					LoginSession.release();
					break;
                // Code 6 expects resultData to be an OpenAppParam and picks the registration index
                // from it. Index 0 means no valid mobile. Index 1 means a valid mobile but a
                // missing name or avatar, or retryCount or lastLoginTime at or below zero. Index 2
                // means everything is present. For example, a valid mobile with retryCount 0 gives
                // index 1.
                case 6:
                    OpenAppParam openAppParam = (OpenAppParam) resultData;
                    if (!openAppParam.hasValidMobile()) {   //没有绑定手机，去绑定
                        TagNavigator.openTag(getActivity(), ServerTag.open_reg, IntentFactory.intentSourceIndexObj(0, 0, JsonUtils.toJson(resultData)));
                    } else if (StringUtils.isEmpty(openAppParam.name) || openAppParam.retryCount <= 0 || StringUtils.isEmpty(openAppParam.avatarUrl) || openAppParam.lastLoginTime <= 0) {
                        TagNavigator.openTag(getActivity(), ServerTag.open_reg, IntentFactory.intentSourceIndexObj(0, 1, JsonUtils.toJson(resultData)));
                    } else {
                        TagNavigator.openTag(getActivity(), ServerTag.open_reg, IntentFactory.intentSourceIndexObj(0, 2, JsonUtils.toJson(resultData)));
                    }
                    LoginSession.release();
                    getActivity().finish();
                    break;
            }
        }
    };

    private void closeWithHome() {
        AppManager.showMainTab(getContext());
        getActivity().finish();
    }

    /**
     * Message 1 closes the double-back window that onKeyDown opens.
     */
    private Handler exitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                exitPending = false;
            }
        }
    };

    @Override
    public void create() {
        // The tab pages are forwarded create only if setupPages has already built them.
        super.create();

        if (firstTab != null) {
            firstTab.create();
        }

        if (secondTab != null) {
            secondTab.create();
        }
    }

    void initViews() {
        viewPager = (NoScrollViewPager) findView(R.id.viewPager);
        tabOneLayout = (LinearLayout) findView(R.id.login_tab_one_id);
        tabOneText = (TextView) findView(R.id.tab_one_text);
        tabOneIndicator = (ImageView) findView(R.id.tab_one_indicator);
        tabTwoLayout = (LinearLayout) findView(R.id.login_tab_two_id);
        tabTwoText = (TextView) findView(R.id.tab_two_text);
        tabTwoIndicator = (ImageView) findView(R.id.tab_two_indicator);
        bottomLayout = (LinearLayout) findView(R.id.thpLayout);
        
        TextView registerTextView = (TextView) findView(R.id.registeTextView);
        wechatButton = (ImageView) findView(R.id.wechat_login_one_id);
        qqButton = (ImageView) findView(R.id.qqImageView);

        //版本屏蔽
        if (ChannelShield.isVersion1016()) {
            bottomLayout.setVisibility(View.GONE);
        }

        // The adapter must exist before setupPages hands it the page list.
        adapter = new TabCardPaperAdapter(getActivity(),17);
        viewPager.setAdapter(adapter);
    }

    /**
     * Each tab is null-checked, so this can run before setupPages without failing.
     */
    private void setButtonsEnabled(boolean enabled) {
        wechatButton.setEnabled(enabled);
        qqButton.setEnabled(enabled);
        if (firstTab != null) {
            firstTab.setSubmitEnabled(enabled);
        }
		if (secondTab != null) {
			secondTab.setSubmitEnabled(enabled);
		}
    }

    void showModelTip(int mode) {
        String error = null;
        // Modes 1 and 2 share one message. Any other mode, including the default 0 when the
        // "model" extra is absent, leaves error null, and no dialog is shown.
        switch (mode) {
            case 1:
            case 2:
                error = ResUtils.formatResString(R.string.error_only_support_model, new Object[]{});
                break;
            case 3:
                error = ResUtils.formatResString(R.string.tip_not_support_phone, new Object[]{});
                break;
            case 4:
                error = ResUtils.getString(R.string.result_begin_app_error);
                break;
        }
        if (!TextUtils.isEmpty(error)) {
            final String message = error;
            post(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showDialog(getActivity(), message);
                }
            });
        }
    }

    @Override
    public void init(Object params) {
        // The order matters: findView needs the inflated layout, setupPages needs the adapter from
        // initViews, and bindClicks needs the views.
        inflateLayout(R.layout.login_tab_page_layout);
        initViews();
        setupPages();
        bindClicks();
        registerEvents();
        showModelTip(getIntent().getIntExtra("model", 0));
    }

    /**
     * The params are final so the queue consumer can capture them. The token login runs when the
     * queue's task completes, not directly in this method.
     */
    private void submitLogin(final OauthParams params) {
        LoginSession.create(true, loginListener);
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(new TaskListener() {
            @Override
            public void onTaskDone(Task task) {
                LoginSession.getInstance().loginByToken(true, params);
            }
        });
        queue.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The buttons are re-enabled for every activity result, including request codes unrelated
        // to QQ.
        setButtonsEnabled(true);
        final Tencent tencent = Tencent.createInstance(AppConfig.QQ_APP_ID, getActivity());
        final OauthParams params = new OauthParams();
        EmptyUiListener listener = new EmptyUiListener() {
            @Override
            public void onCancel() {
                super.onCancel();
            }

            @Override
            public void onComplete(Object o) {
                super.onComplete(o);
                // The result is read as JSON holding openid, access_token and expires_in. These
                // values are stored on the Tencent instance and mark the params as a QQ open-app
                // login for that openid.
                JSONObject jsonObject = JsonUtils.parseJsonObject(o.toString());
                try {
                    if (jsonObject != null) {
                        String openId = jsonObject.getString("openid");
                        String accessToken = jsonObject.getString("access_token");
                        String expires = jsonObject.getString("expires_in");
                        tencent.setOpenId(openId);
                        tencent.setAccessToken(accessToken, expires);
                        params.setQq();
                        params.setOpenAppType();
                        params.setOpenId(openId);
                    }
                } catch (JSONException e) {
                    AppLogs.logException(e);
                }

                // User info is fetched with the token just stored. Only a non-null reply is
                // attached as extra data and submitted, so a cancel or an error here ends the flow
                // silently.
                QQToken qqToken = tencent.getQQToken();
                UserInfo info = new UserInfo(getActivity(), qqToken);
                info.getUserInfo(new EmptyUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        try {
                            if (o != null && params != null) {
                                params.setExtraData(o);
                                submitLogin(params);
                            }
                        } catch (JSONException e) {
                            AppLogs.logException(e);
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }
                });
            }

            @Override
            public void onError(UiError uiError) {
                super.onError(uiError);
            }
        };
        // Only these three request codes are passed to the Tencent SDK. Any other result just
        // leaves the buttons enabled.
        if (requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11101) {
            Tencent.handleResultData(data, listener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press arms the window and consumes the key. A second press within 2000 ms
            // finishes the main tab and then falls through to the default handling. For example,
            // presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only arm the window
            // again.
            if (!exitPending) {
                exitPending = true;
                exitHandler.sendEmptyMessageDelayed(1, 2000);
                return true;
            } else {
                AppManager.mainTab.finish();
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
