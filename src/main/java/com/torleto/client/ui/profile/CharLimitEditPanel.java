/*
 * Lets the user edit their bio text with a live character counter and submit it to the server.
 * init finishes the activity at once when checkPermission(1) fails; otherwise bindViews prefills
 * the field from UserProfileDao and bindListeners wires up back, save and the counter. Saving runs
 * a TaskQueue whose two consumers are both taskListener: the side not from the handler sends the
 * request, and the handler side reacts to its result. The loading dialog stays up until the
 * handler side or create dismisses it.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;

public class CharLimitEditPanel extends ClientPage {
    public CharLimitEditPanel(BaseActivity activity) {
        super(activity);
    }

    private EditText textInput;
    private TextView countLabel;
    /**
     * Used only for the counter label, so 7 characters show "7/15".
     */
    private int maxLength = 15;
    /**
     * Created lazily by showLoading and reused on later submits.
     */
    DialogToast loadingDialog;

    @Override
    public void init(Object data) {
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.page_person_char_limit_edit);
        bindViews();
        bindListeners();
    }

    /**
     * Starts the save queue, and taskListener does both the request and the reply handling.
     */
    private void submit() {
        // Empty or whitespace-only input shows a prompt and refocuses instead of submitting.
        if (textInput.getText().toString().trim().length() > 0) {
            showLoading();
            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumers(taskListener, taskListener);
            taskQueue.start();
        } else {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.label_vpn_input_toast));
            textInput.requestFocus();
        }
    }

    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.root_back:
                        getActivity().finish();
                        break;
                    case R.id.root_save:
                        // Without a network only the wireless dialog is shown and nothing is
                        // submitted.
                        if (NetworkUtils.isNetworkAvailable()) {
                            submit();
                        } else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                }
            }
        };

        findView(R.id.root_back).setOnClickListener(listener);
        findView(R.id.root_save).setOnClickListener(listener);
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the untrimmed text, so leading and trailing spaces count too, although
                // the request sends the trimmed text.
                countLabel.setText(textInput.getText().length() + "/" + maxLength);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void bindViews() {
        textInput = (EditText) findView(R.id.edit_point);
        // The existing bio is loaded only when it is non-empty, and the counter below is then set
        // to match it.
        if (!StringUtils.isEmpty(UserProfileDao.getSelfBio()))
            textInput.setText(UserProfileDao.getSelfBio());
        textInput.requestFocus();
        countLabel = (TextView) findView(R.id.values);
        countLabel.setText(textInput.getText().length() + "/" + maxLength);
    }

    /**
     * Called twice per submit. With fromHandler false it sends the trimmed text through
     * UserRequests.getRelation, queues the result and cancels the queue. With fromHandler true it
     * closes the loading dialog and reads the tag: false shows the key as the message; true shows
     * a saved tip, posts event 184 carrying nofince=170 and finishes; a null or other tag does
     * nothing more.
     */
    private TaskListener taskListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task result = UserRequests.getRelation(textInput.getText().toString().trim());
                task.getOwnerQueue().addResult(result);

                task.getOwnerQueue().cancel();
            } else {
                loadingDialog.dismiss();
                Intent intent;
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    } else if (task.getTag().equals(true)) {
                        Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.saved_local));
                        intent = new Intent();
                        intent.putExtra("nofince", 170);
                        EventBus.getInstance().send(184, intent);
                        getActivity().finish();
                    }
                }
            }
        }
    };

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(R.string.prompt_load_pic));
        }
        loadingDialog.showForSeconds(0);
    }

    @Override
    public void create() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.create();
    }
}
