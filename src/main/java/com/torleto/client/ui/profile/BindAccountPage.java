/*
 * Sends a friend request to a numeric account id that the user enters. The bind button parses the
 * id, rejects anything non-positive or equal to the signed-in user, and starts a TaskQueue with
 * bindCallback as both consumers. The callback's non-handler branch issues the request for
 * targetId, and its handler branch shows the result, broadcasts an event on success and closes the
 * page a second later.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.app.UserSession;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.platform.events.piping.EventPipe;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

/**
 * 绑定好友
 */
public class BindAccountPage extends ClientPage {

    private TextView bindButton;
    private EditText accountInput;
    /**
     * Written on each bind tap and read by the callback when the request is built; it is -1 until
     * then.
     */
    private long targetId = -1L;

    private TaskListener bindCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The button is re-enabled for every result, including a null tag, which shows
            // nothing.
            if (task.fromHandler) {
                bindButton.setEnabled(true);
                if (task.getTag() == null) {
                } else if (task.getTag().equals(false)) { //失败
                    Dialogs.showTipDialog(getContext(), task.getKey().toString());
                } else if (task.getTag().equals(true)) { //成功
                    Dialogs.showMessage(getContext(), R.string.addFriendSend);
                    Intent  intent = new Intent();
                    intent.putExtra("nofince", 173);
                    // Success posts event 175 with "nofince" 173 and closes the page 1000 ms
                    // later.
                    EventPipe.getInstance().send(175, intent);
                    getActivity().finishAfterDelay(1000L);
                }
            } else {
                // The request task is handed back to the owning queue as a result, and then that
                // queue is cancelled.
                Task requestTask = ClientConfigLoader.syncTime(String.valueOf(targetId), true);
                task.getOwnerQueue().addResult(requestTask);
                task.getOwnerQueue().cancel();
            }
        }
    };

    public BindAccountPage(BaseActivity activity) {
        super(activity);
    }

    private void bindClicks() {
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bind: {
                        // The button stays disabled while a request is pending; every rejected
                        // input path below re-enables it.
                        bindButton.setEnabled(false);
                        // Non-numeric input becomes -1, so it is refused by the check below like
                        // zero or negative ids.
                        targetId = StringUtils.toLong(accountInput.getText().toString(), -1L);
                        if (targetId > 0) {
                            // Example: with signed-in id 1001, entering 1001 is refused here,
                            // while 1002 goes on to the request.
                            if (targetId == UserSession.userId.longValue()) {
                                //不能添加自己为好友
                                Dialogs.showMessage(getContext(), R.string.canNotAddYourselfFriend);
                                bindButton.setEnabled(true);
                                return;
                            }
                            TaskQueue taskQueue = new TaskQueue();
                            taskQueue.setConsumers(bindCallback, bindCallback);
                            taskQueue.start();
                        } else {
                            Dialogs.showMessage(getContext(), R.string.invitation_code_digits);
                            bindButton.setEnabled(true);
                        }
                        break;
                    }
                    case R.id.back: {
                        getActivity().finish();
                        break;
                    }
                }
            }
        };

        findView(R.id.back).setOnClickListener(buttonClick);
        bindButton.setOnClickListener(buttonClick);
    }

    private void initViews() {
        accountInput = (EditText) findView(R.id.accountInput);
        bindButton = (TextView) findView(R.id.bind);
    }

    @Override
    public void init(Object entryData) {
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.can_bind_account);

        initViews();

        bindClicks();
    }
}
