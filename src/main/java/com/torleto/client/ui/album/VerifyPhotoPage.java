/*
 * Lets a logged-in user pick one photo, enter a name and optionally a paid amount, then submits
 * them through a TaskQueue while a loading dialog shows progress. init binds the views, fills the
 * tip lines from the cached user detail and settings, and wires the listeners. Tapping the photo
 * area opens a single-select image grid, and its result sets imagePath in onActivityResult. Submit
 * runs checkInput and a name check before startSubmit. The queue's listener then runs the request
 * steps and reports back through resultHandler with message 1 for failure, 2 for success and 3 for
 * progress. flowState is set to 1 on submit, 0 on a confirmed cancel and 2 before finishing, and
 * the upload stops at its checkpoints once it leaves 1.
 */
package com.torleto.client.ui.album;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.CheckUtils;
import app.json.StringUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.torleto.client.R;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.RewardApi;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallRateCalculator;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.SearchParams;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;

public class VerifyPhotoPage extends DialogBaseController {

    private ImageView photoView;
    RelativeLayout photoLayout;
    private ImageView photoPlaceholder;
    CheckBox enableCheckBox;
    private TextView firstTipView;
    private TextView secondTipView;
    private TextView thirdTipView;
    private EditText nameEdit;
    private EditText amountEdit;
    private LinearLayout extraLayout;
    private TextView photoHintText;
    private TextView submitButton;

    private LoadingDialog loadingDialog = null;
    private SelectDialog2 confirmDialog = null;

    /**
     * A new session is created on each tap of the photo area, so this is null until the picker has
     * been opened. onActivityResult and the upload's crop size both read it.
     */
    ImageSelectSession imageSelect;

    /**
     * Stays empty until a picture is chosen, and checkInput refuses to submit while it is empty.
     */
    String imagePath = "";
    /**
     * Shared by every upload step. The callback fills its fields only while isValid() reports
     * false.
     */
    SearchParams submitParam = new SearchParams();

    private int flowState = 0;

    /**
     * Guards against re-entering startSubmit. It is cleared on a failure message, on a success
     * message, or when exit is confirmed during an upload.
     */
    boolean submitting = false;
    /**
     * Holds the rate computed in bindViews, which checkInput writes back into the amount field
     * when that field is left empty.
     */
    int defaultAmount = 0;

    private String inputValue;

    private int userQuota = 0;
    /**
     * The starting value is overwritten by refreshTips before any listener that compares it with
     * userQuota is bound.
     */
    int usedCount = 5;
    private UserDetail userConfig;

    public VerifyPhotoPage(BaseActivity context) {
        super(context);
    }

    /**
     * Returns true only when a photo is chosen and, if the paid box is checked, the amount passes
     * the privilege check. An empty amount is replaced with defaultAmount and accepted without
     * that check.
     */
    private boolean checkInput() {
        if (StringUtils.isEmpty(imagePath)) {
            Dialogs.showMessage(getActivity(), R.string.msg_no_profile_photo);
            return false;
        }
        if (enableCheckBox.isChecked()) {
            String amt2 = amountEdit.getText().toString().trim();
            if (StringUtils.isEmpty(amt2)) {
                amountEdit.setText(String.valueOf(defaultAmount));
                return true;
            }
            int amt = StringUtils.toInteger(amountEdit.getText().toString().trim());
            // A positive code means the typed amount needs a higher level. The router then gets a
            // tip whose rate argument and label depend on userConfig.status and the code, and
            // submit is blocked.
            int code = PrivilegeChecker.getPrivilegeCodeForLevel(null, amt);
            if (code > 0) {
                final NavRouter.NavContext context = NavRouter.obtain(true);
                context.context = getActivity();
                context.type = code;
                context.pending = true;
                if (userConfig.status == 1) {
                    if (code == 1) {
                        context.url = ResUtils.formatResString(R.string.tip_member_level_insufficient_1, CallRateCalculator.calculateRate(1, false), VipUtils.getVipLabel(code, true));
                    } else {
                        context.url = ResUtils.formatResString(R.string.tip_member_level_insufficient_1, CallRateCalculator.calculateRate(1, true), VipUtils.getVipLabel(code, true));
                    }
                } else {
                    context.url = ResUtils.formatResString(R.string.tip_member_level_insufficient_1, CallRateCalculator.calculateRate(1, true), VipUtils.getMemberLabel(code, true));
                }
                NavRouter.applyExtras(null, context);
                return false;
            }
        }
        return true;
    }

    /**
     * Reloads the cached user detail, used count and quota, and shows the paid checkbox and the
     * numbered tips only when status is 2. userConfig must be non-null here, because its status is
     * read directly and the listeners and checkInput use it later.
     */
    private void refreshTips() {
        userConfig = CallDataHolder.getInstance().getUserDetail(UserSession.SYSTEM_USER_ID);
        usedCount = SettingsDao.getInt5First();
        userQuota = UserProfileDao.getSelfRank();
        if (userConfig.status == 2) {
            enableCheckBox.setVisibility(View.VISIBLE);
            // tip lines are numbered from 3
            int ind = 3;
            // Visible tips are numbered in order. With usedCount 4 and the thumb setting on, the
            // second tip gets 3 and the third gets 4; with usedCount 0, the third tip takes 3.
            if (usedCount > 0) {
                secondTipView.setText("" + (ind++) + ResUtils.formatResString(R.string.msg_quota_journal_free_stage, new Object[]{}));
                secondTipView.setVisibility(View.VISIBLE);
            } else {
                secondTipView.setVisibility(View.GONE);
            }
            // The third tip appears only when this setting is positive and the second flag equals
            // 1; otherwise it is hidden.
            int protectThumbBeforePass = SettingsDao.getData7Fourth();
            if(protectThumbBeforePass > 0) {
                boolean shouldAdd = SettingsDao.getInt4()==1;
                if(shouldAdd) {
                    thirdTipView.setText("" + (ind++) + ResUtils.formatResString(R.string.ps_auto_protect_thumb_before_pass, new Object[]{}));
                    thirdTipView.setVisibility(View.VISIBLE);
                } else {
                    thirdTipView.setVisibility(View.GONE);
                }
            } else {
                thirdTipView.setVisibility(View.GONE);
            }

            firstTipView.setVisibility(View.VISIBLE);
        } else {
            enableCheckBox.setVisibility(View.GONE);
            firstTipView.setVisibility(View.GONE);
            secondTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout and looks up every view field. It must run before refreshTips and
     * bindListeners, which dereference these fields.
     */
    private void bindViews() {
        inflateLayout(R.layout.activitiy_upload_photo);

        photoView = (ImageView) findView(R.id.photo_image);
        photoPlaceholder = (ImageView) findView(R.id.photo_placeholder_image);
        photoHintText = (TextView) findView(R.id.photo_hint_text);
        photoLayout = (RelativeLayout) findView(R.id.photoArea);
        extraLayout = (LinearLayout) findView(R.id.layout_extra);

        enableCheckBox = (CheckBox) findView(R.id.checkbox_enable);
        nameEdit = (EditText) findView(R.id.model_name_edit);
        amountEdit = (EditText) findView(R.id.cash_amount_edit);

        submitButton = (TextView) findView(R.id.btn_submit);

        // The first-level rate, computed with false as the second argument, becomes both the
        // initial amount text and the fallback stored in defaultAmount.
        int defaultAmount = CallRateCalculator.calculateRate(1, false);
        amountEdit.setText(String.valueOf(defaultAmount));
        amountEdit.setHint(ResUtils.formatResString(R.string.hint_pay_amount, new Object[]{}));
        // Puts the cursor after the first character. This works because String.valueOf of an int
        // always yields at least one character.
        amountEdit.setSelection(1);

        this.defaultAmount = defaultAmount;
        firstTipView = (TextView) findView(R.id.tip_label_1);
        secondTipView = (TextView) findView(R.id.tip_label_2);
        thirdTipView = (TextView) findView(R.id.tip_label_3);
    }

    /**
     * Repeated taps do nothing until a result message or a confirmed exit clears submitting. The
     * loading dialog is shown before the queue starts because resultHandler calls loadingDialog on
     * every message.
     */
    private void startSubmit() {
        if (submitting) {
            return;
        }
        submitting = true;
        flowState = 1;
        showLoadingDialog();

        final TaskQueue queue = new TaskQueue();
        queue.setConsumer(uploadCallback);
        queue.start();
    }

    /**
     * A single click listener handles back, submit and the photo area by view id.
     */
    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_back: {
                        confirmExit();
                        break;
                    }
                    case R.id.btn_submit: {
                        if (checkInput()) {
                            // The name goes through FaceHelper and then normalization, and it must
                            // be non-blank after both. The stored inputValue becomes the keyword
                            // the upload callback sends.
                            inputValue = FaceHelper.toFaceText(nameEdit.getText());
                            inputValue = CheckUtils.normalize(inputValue);
                            if(TextChecks.isBlank(inputValue)) {
                                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.model_name_empty));
                                return;
                            }
                            startSubmit();
                        }
                        break;
                    }
                    case R.id.photoArea: {
                        openImageSelect();
                        break;
                    }
                }
            }
        };
        findView(R.id.btn_back).setOnClickListener(clickListener);
        nameEdit.setOnClickListener(clickListener);
        amountEdit.setOnClickListener(clickListener);
        photoLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);

        // Checking the box is undone unless the user is staff, usedCount does not exceed
        // userQuota, and the level derived from userConfig.latitude reaches the configured
        // threshold. Only then does the extra amount section appear. Each setChecked(false)
        // re-enters this listener with false, which hides that section.
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!userConfig.isStaff()) {
                        enableCheckBox.setChecked(false);
                        showAuthDialog();
                        return;
                    } else {
                        if(usedCount > userQuota) {
                            enableCheckBox.setChecked(false);
                            Dialogs.showTipDialog(getContext(), ResUtils.formatResString(R.string.msg_photo_quota_full, new Object[]{}));
                            return;
                        }
                        int peopleLevelThreshold = SettingsDao.getData4First();
                        int userLevel = VipUtils.getLevelByExp(userConfig.latitude);
                        if(userLevel < peopleLevelThreshold) {
                            enableCheckBox.setChecked(false);
                            Dialogs.showTipDialog(getContext(), ResUtils.formatResString(R.string.msg_need_people_level, new Object[]{}));
                        } else {
                            extraLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    extraLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The dialog is created once, and its cancel listener is attached only at that time. Every
     * call resets it to mode 3 with progress 0 of 1, makes it non-cancelable, and shows it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMode(2);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The confirmation dialog is also built once. Picking ok sets flowState to 0,
                    // so the upload callback returns at its next flowState check.
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(R.string.msg_cancel_upload);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 dialog, Object arg1, Object arg2) {
                                if (pick == DialogPick.ok) {
                                    flowState = 0;
                                    loadingDialog.cancel();
                                }
                            }
                        });
                    }
                    confirmDialog.show();
                }
            });
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setMode(3);
        loadingDialog.setMaxProgress(1);
        loadingDialog.setProgress(0, 0);
        loadingDialog.setTitle(R.string.tip_upload_photo);
        loadingDialog.show();
    }

    /**
     * Offers the authentication screen and opens it only when the user picks ok.
     */
    void showAuthDialog() {
        final SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(R.string.msg_alert_action_alert);
        dialog.setBodyTextRes(R.string.msg_photo_auth_enable);
        dialog.setCancelable(true);
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object arg1, Object arg2) {
                if(pick == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        dialog.setButtonTextsRes(R.string.menu_user_authentication, R.string.menu_cancel);
        dialog.show();
    }

    /**
     * init shows this only while the album contribution agreement is not recorded in
     * TipsPreferences.
     */
    void showTipDialog() {
        ActionDialog dialog = new ActionDialog(getContext(), 3);
        dialog.show();
    }

    /**
     * While uploading (flowState 1), the page stays open and asks first. Picking ok resets
     * flowState and submitting so the callback stops at its next check, but the activity is not
     * finished. Otherwise flowState becomes 2 and the activity closes at once.
     */
    void confirmExit() {
        if (flowState == 1) {
            final SelectDialog2 dialog = getProgressDialog();
            dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

                @Override
                public void onPick(DialogPick pick, SelectDialog2 dialog, Object arg1, Object arg2) {
                    if (pick == DialogPick.ok) {
                        flowState = 0;
                        submitting = false;
                    }
                }
            });
            dialog.setBodyTextRes(R.string.msg_confirm_exit_upload);
            dialog.show();
            return;
        }
        flowState = 2;
        getActivity().finish();
    }


    /**
     * Runs the submission steps in sequence: an optional first request, then compressing and
     * sending the photo, then a final request whose tag decides the outcome. Progress goes out as
     * message 3 with arg2 at 10, then 40, then 100. A false tag at any step posts message 1 with
     * the task key's text and ends the run.
     */
    private TaskListener uploadCallback = new TaskListener() {

        @Override
        public void onTaskDone(Task task) {
            // Tasks marked fromHandler are ignored.
            if (task.fromHandler) {
                return;
            }

            // The keyword, the checkbox state and the amount are copied into submitParam here.
            // pageIndex carries the typed amount only when the paid box is checked; otherwise it
            // is 0.
            if (!submitParam.isValid()) {
                submitParam.pageSize = 1;
                submitParam.keyword = inputValue;
                submitParam.sortByTime = enableCheckBox.isChecked();
                if (submitParam.sortByTime) {
                    submitParam.pageIndex = StringUtils.toInteger(amountEdit.getText().toString());
                } else {
                    submitParam.pageIndex = 0;
                }
                task = RewardApi.getFirstUnreadId(submitParam);
                if (task.getTag() != null && task.getTag().equals(false)) {
                    Handler handler = resultHandler;
                    handler.sendMessage(handler.obtainMessage(1, (task.getKey()).toString()));
                    return;
                }
            }

            Handler handler = resultHandler;
            handler.sendMessage(handler.obtainMessage(3, 0, 10));

            if (flowState != 1) {
                return;
            }

            if (flowState != 1) {
                return;
            }
            // When submitParam is not expired, the chosen file is resized to the picker's crop
            // size. The compressed output becomes the local path only when compress returns 1;
            // otherwise no local path is set.
            if (!submitParam.isExpired()) {
                submitParam.setFilePath(imagePath);
                submitParam.prepare();

                ImageCompressor compressor = new ImageCompressor();
                if (compressor.load(submitParam.filePath)) {
                    compressor.resize(imageSelect.getCropWidth(), imageSelect.getCropHeight());
                    if (compressor.compress() == 1) {
                        submitParam.setLocalPath(compressor.getOutputPath());
                    }
                }
                handler = resultHandler;
                handler.sendMessage(handler.obtainMessage(3, 0, 40));
                // The request is sent with a null handler, so its result is read from the returned
                // task's tag.
                task = RequestHelper.requestWithHandler((ParamsBase) submitParam, (Handler) null);
                // Once a local file was set, the compressed output is deleted right after the
                // request returns.
                if (submitParam.hasLocalFile()) {
                    compressor.deleteOutput();
                }

                if (!(Boolean) task.getTag()) {
                    handler = resultHandler;
                    handler.sendMessage(handler.obtainMessage(1, (task.getKey()).toString()));
                    return;
                }

                handler = resultHandler;
                handler.sendMessage(handler.obtainMessage(3, 0, 100));
            }

            if (flowState != 1) {
                return;
            }
            // The final request uses pageSize 2. A true tag posts message 2 with the key text, a
            // false tag posts message 1, and a null tag posts nothing.
            submitParam.pageSize = 2;
            task = RewardApi.getFirstUnreadId(submitParam);
            if (flowState != 1) {
                return;
            }
            if (task.getTag() != null) {
                if (task.getTag().equals(true)) {
                    handler = resultHandler;
                    handler.sendMessage(handler.obtainMessage(2, (task.getKey()).toString()));
                } else if (task.getTag().equals(false)) {
                    handler = resultHandler;
                    handler.sendMessage(handler.obtainMessage(1, (task.getKey()).toString()));
                }
            }
        }
    };

    /**
     * Built with the default constructor, so it is bound to the looper of the thread that creates
     * the page. Messages are handled in dispatchMessage before delegating to super.
     */
    Handler resultHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Clears submitting, closes the loading dialog, and shows the text sent by the
                // worker, which is the failing task's key.
                case 1: { // failed
                    submitting = false;
                    loadingDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                }
                case 2: { // success
                    // Success posts an intent with fixed extras on the event bus and closes the
                    // dialog. It then shows the returned text, or a default success message when
                    // that text is null, and finishes the activity after 1800 ms.
                    Intent newIntent = new Intent();
                    newIntent.putExtra("nofince", 169);
                    newIntent.putExtra("method", "photo");
                    EventBus.getInstance().post(177, newIntent);
                    submitting = false;
                    loadingDialog.cancel();
                    if (msg.obj != null) {
                        Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    } else {
                        Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.msg_upload_success));
                    }
                    getActivity().finishAfterDelay(1800L);
                    break;
                }
                case 3: { // progress
                    // arg1 and arg2 go straight to setProgress; the callback always sends 0 with
                    // 10, 40 or 100.
                    loadingDialog.setProgress(msg.arg1, msg.arg2);
                    break;
                }
                default: {
                    break;
                }
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Each tap creates a new single-select session, and its key is passed so the grid activity
     * works on the same session. Request code 170 is the one onActivityResult matches.
     */
    private void openImageSelect() {
        imageSelect = ImageSelectHelper.createSingleSelect();

        Intent selectIntent = new Intent(getActivity(), ImageSelectGridActivity.class);
        selectIntent.putExtra("pick_instance_id", imageSelect.getKey());
        getActivity().startActivityForResult(selectIntent, 170);
    }

    /**
     * Nothing is bound when requireLogin fails. The bind, refresh and listener steps must stay in
     * this order because each uses fields set by the step before.
     */
    @Override
    public void init(Object param) {
        if (!UserSession.requireLogin(getActivity(), true, true, 1)) { //当前用户需先登陆
            return;
        }
        bindViews();
        refreshTips();
        bindListeners();

        if (TipsPreferences.isAlbumContributeAgree() == false) {
            showTipDialog();
        }
    }

    /**
     * The back key always goes through confirmExit and is consumed, so an upload in progress can't
     * be left without confirming.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                confirmExit();
                return true;
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Only result code 1004 with non-null data for request 170 is handled. The first selected item
     * becomes imagePath and is shown at once, then Glide loads the bitmap again to size the view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 1004 && data != null) {
            if (requestCode == 170) {
                if(imageSelect.getSelectedCount() > 0) {
                    MediaAttachment wc = imageSelect.getSelectedItems().get(0);
                    imagePath = wc.filePath;
                    ImageLoadHelper.loadSizedObject((Context) getActivity(), photoView, (Object) imagePath, 0, 0);
                    Glide.with(getActivity()).asBitmap().load(imagePath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            photoHintText.setVisibility(View.GONE);
                            photoPlaceholder.setVisibility(View.GONE);
                            double nw1 = resource.getWidth();
                            double nw = nw1;
                            double nh1 = resource.getHeight();
                            double nh = nh1;
                            double big = 0.6d;
                            // For example, a 1000x800 image has ratio 0.8, which is above 0.6, so
                            // the height is scale(150) and the width is that height divided by
                            // 0.8. A 1000x500 image has ratio 0.5, so the width is scale(250) and
                            // the height is half of it.
                            double nb = nh / nw;
                            // fit tall images to a fixed height, wide ones to a fixed width
                            if (nb > big) {
                                nh = ScreenUtils.scale(150);
                                nw = (int) (nh / nb);
                            } else {
                                nw = ScreenUtils.scale(250);
                                nh = (int) (nw * nb);
                            }
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)nw, (int)nh);
                            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            photoView.setLayoutParams(layoutParams);
                        }
                    });
                }
            }
        }
    }

}
