/*
 * Lets the user pick one cropped photo of at least 500 by 500 pixels and submit it, with a
 * progress dialog the user can cancel. openImagePicker launches the image grid with request code
 * 170, onActivityResult keeps the picked file in imagePath and previews it, and startUpload runs
 * uploadCallback on a TaskQueue. The background branch makes a first UserRequests.updateBirthday
 * call when needed, compresses and uploads the file, and then makes a second updateBirthday call,
 * reporting progress and outcome to uiHandler. submitState is shared between that branch and the
 * cancel confirmation: setting it to 0 makes the branch stop at its next check.
 */
package com.torleto.client.ui.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.data.user.Verification;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.storage.VerificationDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class PhotoUploadPage extends DialogBaseController {
    /**
     * Filled by loadAvatar from UserProfileDao; while it is empty, no avatar image is loaded.
     */
    private String avatarUrl = "";
    private String imagePath = null;
    private ImageView avatarView, photoPreview, statusIcon;
    private RelativeLayout pickPhotoLayout;
    private TextView statusText, submitButton;
    private ImageSelectSession imageSelector;
    private ArrayList<MediaSettings> selectedImages;
    SimpleCountParams requestModel = new SimpleCountParams();
    /**
     * Blocks a second startUpload while one is running; it is cleared when uiHandler handles
     * message 1 or 2.
     */
    private boolean submitting = false;
    private LoadingDialog progressDialog = null;
    private SelectDialog2 confirmDialog = null;
    /**
     * Set to 1 when an upload starts and to 0 once the user confirms cancelling; the background
     * branch compares it to 1 between steps.
     */
    private int submitState = 0;

    private TaskListener uploadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The handler-side call has nothing to do, because all UI updates go through uiHandler
            // messages.
            if (task.fromHandler) {
                //can do nothing;
            } else {
                // While the model is not valid, a first call with count 1 is made; a false tag
                // ends the run with message 1 carrying the returned text.
                if (!requestModel.isValid()) {
                    requestModel.setCount(1);
                    Task result = UserRequests.updateBirthday(requestModel);
                    if (result.getTag() != null && result.getTag().equals(false)) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                        return;
                    }
                }
                // Message 3 carries two numbers for progressDialog.setProgress: 0 and 10 here,
                // then 0 and 40 before the file is sent, then 1 and 100 after a successful send.
                uiHandler.sendMessage(uiHandler.obtainMessage(3, 0, 10));
                if (submitState != 1) return;
                if (submitState != 1) return;
                // The file step runs only when the model is not expired; otherwise the run goes
                // straight to the count 2 call.
                if (!requestModel.isExpired()) {
                    requestModel.setFilePath(imagePath);
                    requestModel.prepare();
                    ImageCompressor compressor = new ImageCompressor();
                    // If the compressor opens the file, the file is compressed to the selector's
                    // crop size, and the output becomes the local path only when the result is 1;
                    // otherwise the local path stays as prepare() left it.
                    if (compressor.open(requestModel.filePath)) {
                        compressor.compress(imageSelector.getCropWidth(), imageSelector.getCropHeight());
                        if (compressor.getResult() == 1) {
                            requestModel.setLocalPath(compressor.getOutputPath());
                        }
                    }
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, 0, 40));
                    Task uploadResult = RequestHelper.requestWithHandler((ParamsBase) requestModel, (Handler) null);
                    // The compressed output is deleted once the request returns, before its
                    // outcome is checked.
                    if (requestModel.hasLocalFile()) {
                        compressor.deleteOutput();
                    }
                    if (!(Boolean) uploadResult.getTag()) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, uploadResult.getKey().toString()));
                        return;
                    }
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, 1, 100));
                }
                if (submitState != 1) return;
                // The count 2 call follows the file step. submitState is checked again after the
                // call, so a cancel confirmed during the call suppresses both outcome messages; a
                // true tag leads to message 2 with the key as optional text, and a false tag leads
                // to message 1.
                requestModel.setCount(2);
                Task result = UserRequests.updateBirthday(requestModel);
                if (submitState != 1) return;

                if (result.getTag() != null) {
                    if (result.getTag().equals(false)) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                    } else if (result.getTag().equals(true)) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(2, result.getKey()));
                    }
                }
            }

        }
    };


    // 1: failure, 2: success, 3: upload progress
    Handler uiHandler = new Handler() {
        // Overrides dispatchMessage rather than handleMessage, and still passes each message to
        // the base class at the end.
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Clearing submitting here lets the user try again after a failure.
                    submitting = false;
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                }
                case 2: {
                    submitting = false;
                    progressDialog.cancel();
                    if (msg.obj != null) {
                        Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    } else {
                        Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.cmp));
                    }
                    // Three fresh Intents are posted. Events 191 and 189 carry nofince 170, and
                    // AuthStatusPage turns 191 into its pending state; event 172 carries nofince
                    // 172.
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 170);
                    EventPipe.getInstance().post(191, intent);
                    intent = new Intent();
                    intent.putExtra("nofince", 170);
                    EventPipe.getInstance().post(189, intent);
                    intent = new Intent();
                    intent.putExtra("nofince", 172);
                    EventPipe.getInstance().post(172, intent);
                    getActivity().finish();
                    break;
                }
                case 3: {
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    break;
                }
            }
            super.dispatchMessage(msg);
        }
    };

    private void initClickListeners() {
        View.OnClickListener clickLis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bt_back: {
                        getActivity().finish();
                        break;
                    }
                    // The auth_btn id is used here for the submit button.
                    case R.id.auth_btn: {
                        startUpload();

                        break;
                    }
                    case R.id.photo_pick_background: {
                        openImagePicker();
                        break;
                    }
                }
            }
        };

        findView(R.id.bt_back).setOnClickListener(clickLis);
        pickPhotoLayout.setOnClickListener(clickLis);
        submitButton.setOnClickListener(clickLis);
    }

    private void initViews() {
        avatarView = (ImageView) findView(R.id.iv_head);
        pickPhotoLayout = (RelativeLayout) findView(R.id.photo_pick_background);
        photoPreview = (ImageView) findView(R.id.photo_preview);
        statusIcon = (ImageView) findView(R.id.iv_online_statu);
        statusText = (TextView) findView(R.id.tv_offline_statu);
        submitButton = (TextView) findView(R.id.auth_btn);
    }

    public PhotoUploadPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * The dialog and its cancel handling are built once; every call then resets the dialog to
     * non-cancelable, mode 3, maximum 1, zero progress and the uploading title before showing it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMode(2);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // A cancel does not stop the upload by itself: it opens a confirmation, built
                    // once, and only OK sets submitState to 0 and closes the progress dialog.
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(R.string.p_cancel_video);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 dlg, Object param1, Object param2) {
                                if (pick == DialogPick.ok) {
                                    submitState = 0;
                                    progressDialog.cancel();
                                }
                            }
                        });
                    }
                    confirmDialog.show();
                }
            });
        }
        progressDialog.setCancelable(false);
        progressDialog.setMode(3);
        progressDialog.setMaxProgress(1);
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(R.string.p_uploading);
        progressDialog.show();
    }

    private void openImagePicker() {
        // The first call creates the selection session and a one-slot list; later calls clear any
        // earlier pick so that only the new one is merged. The session key goes to the picker in
        // the pick_instance_id extra, and the answer is matched by request code 170.
        if (imageSelector == null) {
            imageSelector = ImageSelectHelper.createSquareCrop();
            selectedImages = new ArrayList<>(1);
        } else {
            if (imageSelector.getSelectedCount() > 0) {
                imageSelector.clearSelected();
                selectedImages.clear();
            }
        }
        imageSelector.setCropEnabled(true);
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        intent.putExtra("pick_instance_id", imageSelector.getKey());
        getActivity().startActivityForResult(intent, 170);
    }

    private void startUpload() {
        if (submitting) return;
        // A chosen file is required; without one, a tip is shown and nothing starts.
        if (StringUtils.isEmpty(imagePath)) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.tip_choose_photo));
            return;
        }
        submitting = true;
        submitState = 1;
        showProgressDialog();
        TaskQueue queue = new TaskQueue();
        // The queue gets one task wrapping uploadCallback, which also serves as both consumers.
        queue.addTask(new Task(uploadCallback));
        queue.setConsumers(uploadCallback, uploadCallback);
        queue.start();
    }

    private void loadAvatar() {
        avatarUrl = UserProfileDao.getProfileText(UserSession.userId);
        if (!StringUtils.isEmpty(avatarUrl)) {
            ImageLoadHelper.loadObject((Context) getActivity(), 2, avatarView, (Object) avatarUrl);
        }
        // A status of 1 for the current user in CallDataHolder switches to the photo status icon
        // and hides the text; any other status shows the text.
        if (CallDataHolder.getInstance().getUser(UserSession.userId).status == 1) {
            statusIcon.setImageResource(R.drawable.r_photo_status_icon);
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void init(Object param) {
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        Verification authInfo = VerificationDao.loadProfile(UserSession.userId);
        // A cached record with realStatus 2, the pending state that AuthStatusPage also shows,
        // triggers a tip and finishes the activity.
        if ((authInfo != null) && (authInfo.realStatus == 2)) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.you_verified_no_auth));
            getActivity().finish();
        }
        inflateLayout(R.layout.r_user_people_auth_by_photo);
        initViews();
        loadAvatar();
        initClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1004 is handled here; every other result goes to the base class.
        if (resultCode == 1004) {
            if ((data != null) && (requestCode == 170)) {
                if (ImageSelectHelper.mergeSelection(selectedImages, imageSelector)) {
                    // Only the first merged image is used. A 600 x 600 pick sets imagePath and the
                    // preview, while an 800 x 450 pick shows structure_error and leaves imagePath
                    // at its earlier value.
                    if (selectedImages.size() > 0) {
                        // the photo must be at least 500 x 500
                        if ((selectedImages.get(0).width >= 500)
                            && (selectedImages.get(0).height >= 500)) {
                            imagePath = selectedImages.get(0).filePath;
                            if (imagePath != null) {
                                ImageLoadHelper.loadWithBitmapTarget(getActivity(), photoPreview, imagePath);
                            }
                        } else {
                            Dialogs.showMessage(getContext(), R.string.structure_error);
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
