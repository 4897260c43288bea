/*
 * Lets the user edit one profile text value, picked by the integer "userinfo_type" intent extra,
 * and save it to the server. init inflates the layout, then initViews sets the title and fills the
 * emoji input from the "userinfo_content" extra, and bindListeners wires the back, done and
 * counter handlers. Done checks the network and that the text is not blank, then submit starts a
 * TaskQueue. Its single listener, saveCallback, sends the request in the non-UI stage and reports
 * the result in the UI stage. The click handler stores contentText and initViews stores
 * userInfoType, and saveCallback reads both fields.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.ResUtils;

/**
 * 编辑个人信息界面
 */
public class UserInfoEditor extends DialogBaseController
{
    private KeyBoardSwitchControl keyboardSwitchControl;

    private TextView titleView, countView;
    private EmojiFaceLayout emojiFaceLayout;
    private EmojiEditText contentInput;
    private KeyboardSwitchLayout keyboardSwitchLayout;
    /**
     * 个人信息类型
     */
    private int userInfoType = 0;
    // 个人信息标题
    private String titleText = "";
    // 个人信息内容
    private String contentText;

    // 加载进度对话框
    DialogToast loadingDialog;

    /**
     * 实例化界面
     *
     * @param aty 页面启动页
     */
    public UserInfoEditor(BaseActivity aty)
    {
        super(aty);
    }

    /**
     * 初始化界面
     */
    private void initViews()
    {
        // A missing extra gives 0, and saveCallback turns type 0 into an error instead of sending
        // a request.
        userInfoType = getActivity().getIntent().getIntExtra("userinfo_type", 0);
        // 个人信息内容
        String content = getActivity().getIntent().getStringExtra("userinfo_content").trim();

        // Only types 1, 2 and 3 set a title, so any other type leaves titleText as the empty
        // string set at construction.
        switch (userInfoType) {
            case 1:
                titleText = getResources().getString(R.string.myinfo95);
                break;
            case 2:
                titleText = getResources().getString(R.string.myinfo86);
                break;
            case 3:
                titleText = getResources().getString(R.string.myinfo130);
                break;
        }

        // 标题
        titleView = (TextView) findView(R.id.title);
        titleView.setText(titleText);
        // 内容
        contentInput = (EmojiEditText) findView(R.id.content);
        contentInput.setDefaultMaxLength(true);
        if (!StringUtils.isEmpty(content))
        {
            FaceHelper.setSpannedFaceText(contentInput, content);
        }
        // Focus and cursor both go to the end of the filled text, so typing continues after the
        // existing content.
        contentInput.requestFocus(contentInput.getText().toString().length());
        contentInput.setSelection(contentInput.getText().toString().length());
        // 当前长度/最大长度
        countView = (TextView) findView(R.id.limit);
        // Shows the starting counter as current/max, for example "12/30". The text watcher keeps
        // it up to date after that.
        countView.setText(contentInput.getCurrentLength() + "/" + contentInput.getMaxLength());
        // 表情布局
        emojiFaceLayout = (EmojiFaceLayout) findView(R.id.face_layout);
        // The emoji panel inserts faces into contentInput.
        emojiFaceLayout.setAttachEditText(contentInput);
        // 键盘控制器
        keyboardSwitchControl = (KeyBoardSwitchControl) findView(R.id.controller_view);
        keyboardSwitchControl.keepVisible = true;
        // 键盘切换布局
        keyboardSwitchLayout = (KeyboardSwitchLayout) findView(R.id.switch_layout);
        // The switch layout is tied to the activity, reports actions to the controller and drives
        // contentInput, and this happens before the controller gets its items and is bound back to
        // the layout.
        keyboardSwitchLayout.bindActivity(getActivity());
        keyboardSwitchLayout.setActionCallback(keyboardSwitchControl);
        keyboardSwitchLayout.bindEditText(contentInput);
        // 为键盘控制器绑定默认视图(键盘视图)
        keyboardSwitchControl.addItem(0);
        // 为键盘控制器绑定表情视图，类型2不绑定
        if (userInfoType != 2)
        {
            // Item 1 is the face panel. Leaving it out for type 2 means that type can only be
            // typed on the keyboard.
            keyboardSwitchControl.addItemWithCount(1, R.id.face_layout);
        }
        // 为控制器添加监听器
        keyboardSwitchControl.bindSwitchLayout(keyboardSwitchLayout);
    }

    // 等待进度条
    private void showLoading()
    {
        // The toast is built once and then reused by every later submit.
        if (loadingDialog == null)
        {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(R.string.app094));
        }
        loadingDialog.showForSeconds(0);
    }

    // 提交
    private void submit()
    {
        showLoading();
        TaskQueue taskQueue = new TaskQueue();
        // The same listener is given for both consumer stages, and onTaskDone tells them apart by
        // task.fromHandler.
        taskQueue.setConsumers(saveCallback, saveCallback);
        taskQueue.start();
    }

    /**
     * 绑定监听器
     */
    private void bindListeners()
    {
        //  点击监听器
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.back:
                        // 退出
                        getActivity().finish();
                        break;
                    case R.id.done:
                        // 提交
                        if (NetworkUtils.isNetworkAvailable())
                        {
                            // Converts the face spans back to face text and then normalizes it, so
                            // contentText holds exactly the value that saveCallback sends.
                            contentText = FaceHelper.toFaceText(contentInput.getText());
                            contentText = CheckUtils.normalize(contentText);
                            // Blank text stops here with a tip, and no request is sent.
                            if (TextChecks.isBlank(contentText))
                            {
                                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.myinfo108));
                                return;
                            }
                            submit();
                        }
                        else
                        {
                            // With no network the request is never started, and only the wireless
                            // dialog appears.
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                }
            }
        };
        findView(R.id.back).setOnClickListener(clickListener);
        findView(R.id.done).setOnClickListener(clickListener);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // 当前长度/最大长度
                countView.setText(contentInput.getText().length() + "/" + contentInput.getMaxLength());
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
        });
    }

    /**
     * 保存用户信息的异步任务回调处理器
     */
    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task)
        {
            // In the non-UI stage each path adds exactly one result task and cancels the queue,
            // and that result is then delivered to the UI stage below.
            if (!task.fromHandler)
            {
                // 非UI线程
                if (userInfoType == 0)
                {
                    // Type 0 has no matching request, so a failure result carrying the err2 text
                    // is queued in place of a server call.
                    task.getOwnerQueue().addResult(new Task(false, getResources().getString(R.string.err2)));
                    task.getOwnerQueue().cancel();
                    return;
                }
                // The server call runs in this stage and uses the contentText saved by the done
                // click.
                Task setUserOption = UserRequests.setUserOption(contentText, userInfoType);
                task.getOwnerQueue().addResult(setUserOption);
                task.getOwnerQueue().cancel();
            }
            else
            {
                // UI线程
                loadingDialog.dismiss();
                if (task.getTag() != null)
                {
                    // Tag false means the key holds a message to show. Tag true means the save
                    // succeeded.
                    if (task.getTag().equals(false))
                    {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    }
                    else if (task.getTag().equals(true))
                    {
                        Intent intent = new Intent();
                        // For type 1 three events go out: 189 with "nofince" 170, then 172 with
                        // 172, and then the same intent, changed to 171, is posted as 184 below.
                        // Types 2 and 3 post 184 with 175 or 176, and any other type posts 184
                        // with no extra.
                        switch (userInfoType) {
                            case 1:
                                intent.putExtra("nofince", 170);
                                EventBus.getInstance().post(189, intent);
                                intent = new Intent();
                                intent.putExtra("nofince", 172);
                                EventBus.getInstance().post(172, intent);
                                intent.putExtra("nofince", 171);
                                break;
                            case 2:
                                intent.putExtra("nofince", 175);
                                break;
                            case 3:
                                intent.putExtra("nofince", 176);
                                break;
                        }
                        EventBus.getInstance().post(184, intent);
                        // 显示成功信息提示框
                        Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.app127));
                        // 退出
                        getActivity().finish();
                    }
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The hardware back key is always consumed here, so the activity's own back
                // handling never runs.
                handleBack(false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 处理返回按钮
    void handleBack(boolean isSysBack)
    {
        // The page closes only when the back is a system back or the keyboard/face panel is
        // hidden. Otherwise the first back just collapses the panel.
        if (isSysBack || !keyboardSwitchLayout.isShowing())
        {
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            getActivity().finish();
        }
        else
        {
            // 收起面板
            keyboardSwitchControl.onKeyboardShown();
        }
    }

    @Override
    public void create()
    {
        // Closes a leftover loading toast before the base creation runs.
        if (loadingDialog != null)
        {
            loadingDialog.dismiss();
        }
        super.create();
    }

    /**
     * 初始化页面，实现的是初始化接口
     *
     * @param data 传入的数据
     */
    @Override
    public void init(Object data)
    {
        // Permission 1 is checked first, and finish is called when the check fails.
        if (!checkPermission(1))
        {
            getActivity().finish();
        }
        inflateLayout(R.layout.activity_userinfo_update);
        initViews();
        bindListeners();
    }
}
