/*
 * Shows the current user's verification state and, depending on a stored verification record, an
 * auth button that opens the photo verification page. init inflates the layout, looks up the
 * views, fills them from UserProfileDao and VerificationDao, and listens for event 191. When no
 * record is cached, requestAuthInfo runs a TaskQueue whose background branch calls
 * UserRequests.getCurrentUser and whose handler branch stores the Verification and posts message 0
 * to uiHandler, which redraws the button. The shared authInfo field is read by refreshAuthButton
 * and written by the load callback, the event listener and refreshView.
 */
package com.torleto.client.ui.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.Verification;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;

public class AuthStatusPage extends ClientPage {
    RelativeLayout photoSection;
    RelativeLayout extraSection;
    private TextView statusTitle;
    private TextView statusDesc;
    private TextView authButton;
    /**
     * Holds the verification record: realStatus 0, 1 and 2 select the button state in
     * refreshAuthButton, and null means nothing is loaded yet.
     */
    private Verification authInfo;
    /**
     * Serves as both consumers of the queue built in requestAuthInfo; task.fromHandler separates
     * the background call, which performs the request, from the handler call, which reads the
     * outcome.
     */
    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                // A non-null key means a usable answer, so it is added to the owning queue as a
                // result and the queue is cancelled.
                Task result = UserRequests.getCurrentUser();
                if (result.getKey() != null) {
                    task.getOwnerQueue().addResult(result);
                    task.getOwnerQueue().cancel();
                } else if (result.getValue() != null && result.getValue().equals(304)) {
                    if (authInfo == null) {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            } else {
                // The tag is a Boolean: false carries an error text in the key, and true carries
                // the Verification, which message 0 then renders through uiHandler.
                if ((task.getTag() != null)) {
                    if (task.getTag().equals(false)) {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    } else if (task.getTag().equals(true)) {
                        authInfo = (Verification) task.getKey();
                        uiHandler.sendEmptyMessage(0);
                    }
                }
            }
        }
    };

    /**
     * Bound to the looper of the thread that creates the page; what 0 redraws the auth button, and
     * what 1 reports the failed load and finishes the activity.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    refreshAuthButton();
                    break;
                }
                case 1: {
                    Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.tip_can_not_obtain_auth_info));
                    getActivity().finish();
                    break;
                }
            }
        }
    };

    /**
     * Listens for event 191 with extra nofince equal to 170, which PhotoUploadPage posts after a
     * successful upload. The record then moves to realStatus 2, so the button shows the pending
     * state without a reload. A missing record is created first so the status can be set.
     */
    private void registerResultListener() {
        EventRegistry registry = new EventRegistry();
        registry.register(191,
                new EventListener() {
                    @Override
                    public void onEvent(Integer integer,
                                        Object data, Object extra) {
                        if ((data instanceof Intent) && (((Intent) data).getIntExtra("nofince", -1)) == 170) {
                            if (authInfo == null) authInfo = new Verification();
                            authInfo.realStatus = 2;
                            refreshAuthButton();
                        }
                    }
                });
        super.registerPipeListener(registry);
    }

    /**
     * Maps realStatus to the button: 0 shows it, 1 hides it, and 2 shows it disabled with pending
     * text. Other values and a null record leave it untouched, and status 0 does not re-enable a
     * button that was disabled earlier.
     */
    private void refreshAuthButton() {
        if (authInfo == null || authInfo == null) {
            return;
        }
        if (authInfo.realStatus == 0) {
            authButton.setVisibility(View.VISIBLE);
        } else if (authInfo.realStatus == 1) {
            authButton.setVisibility(View.GONE);
        } else if (authInfo.realStatus == 2) {
            authButton.setVisibility(View.VISIBLE);
            authButton.setEnabled(false);
            authButton.setText(R.string.r_auth_pending);
        }
    }

    private void refreshView() {
        // The verified texts need both profile status 2 and ChannelShield.allowsFeature1010(); any
        // other combination shows the unverified texts and hides both sections.
        UserInfo2 userInfo = UserProfileDao.getProfileFull(UserSession.userId, true);
        authInfo = VerificationDao.loadProfile(UserSession.userId);
        // Because authInfo is still null here, the refreshAuthButton call at the end returns
        // without change; the button is drawn once the load callback posts message 0.
        if (authInfo == null) {
            requestAuthInfo();
        }
        if (userInfo.status == 2 && ChannelShield.allowsFeature1010()) {
            statusTitle.setText(getResources().getString(R.string.verified));
            statusDesc.setText(getResources().getString(R.string.verified_tip));
            photoSection.setVisibility(View.VISIBLE);
            // The extra section shows only when SettingsDao.getInt4() returns 1.
            if (SettingsDao.getInt4() == 1) {
                extraSection.setVisibility(View.VISIBLE);
            } else {
                extraSection.setVisibility(View.GONE);
            }
        } else {
            statusTitle.setText(getResources().getString(R.string.r_unverified));
            statusDesc.setText(getResources().getString(R.string.r_unverified_tip));
            photoSection.setVisibility(View.GONE);
            extraSection.setVisibility(View.GONE);
        }
        refreshAuthButton();
    }

    private void bindClickListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_back: {
                        getActivity().finish();
                        break;
                    }
                    case R.id.auth_btn: {
                        // Opens the photo verification page; its success comes back to this page
                        // through event 191.
                        ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthenticationPhoto, getActivity(), null);
                        break;
                    }
                }
            }
        };
        findView(R.id.bt_back).setOnClickListener(clickListener);
        authButton.setOnClickListener(clickListener);
    }

    private void initViews() {
        statusTitle = (TextView) findView(R.id.real_title);
        statusDesc = (TextView) findView(R.id.real_desc);
        photoSection = (RelativeLayout) findView(R.id.real_upload);
        extraSection = (RelativeLayout) findView(R.id.real_extra_info);
        authButton = (TextView) findView(R.id.auth_btn);
    }

    private void requestAuthInfo() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(loadCallback, loadCallback);
        queue.start();
    }

    public AuthStatusPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void init(Object param) {
        // Without permission 1 the activity closes before any layout is inflated.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.r_user_people_verified);
        // initViews must run before refreshView and bindClickListeners, because both use the views
        // it looks up.
        initViews();
        refreshView();
        bindClickListeners();
        registerResultListener();
    }
}
