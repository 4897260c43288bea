/*
 * Lets the user pick a new avatar, upload it, and save it to the profile. On init the current
 * avatar is loaded from the local profile store. Tapping the avatar opens a square-crop picker,
 * and onActivityResult accepts a pick only when it is at least 500 by 500, then sets
 * avatarChanged. The confirm button starts a TaskQueue whose listener calls modifyUserInfo,
 * compresses and uploads the file, and calls modifyUserInfo again, reporting each step to
 * uiHandler as message 1 (failure), 2 (success) or 3 (progress). pickState is read between steps,
 * so a cancel confirmed in the loading dialog stops the remaining ones.
 */
package com.torleto.client.ui.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torleto.client.R;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.net.NetworkUtils;

import java.util.ArrayList;

/****************************
 * 模块：头像设置
 **************************/
public class AvatarPage extends DialogBaseController {

    private ImageView avatarView;
    private RelativeLayout avatarLayout;
    private ImageSelectSession imageSelector;
    /**
     * Set only after an accepted pick in onActivityResult; while it is false, confirm shows a tip
     * and closes the page instead of uploading.
     */
    private boolean avatarChanged = false;
    /**
     * Holds the picker's merged selection; it is created together with the selector in
     * openImagePicker, and only its first entry is used.
     */
    private ArrayList<MediaSettings> selectedImages;

    /**
     * Starts as the stored avatar from initViews and is replaced by the picked file's path; the
     * upload step sends whatever it holds at that moment.
     */
    private String avatarPath = null;
    /**
     * One parameter object is shared by every step of the upload listener: the same instance goes
     * to both modifyUserInfo calls, with count 1 and then 2, and to the upload request in between.
     */
    SimpleCountParams uploadParam = new SimpleCountParams();
    private int pickState = 0; // 1=上传中 0=已取消
    /**
     * Stops startUpload from running twice at once; it is cleared when uiHandler handles message 1
     * or 2.
     */
    private boolean uploading = false;
    private LoadingDialog loadingDialog = null;
    /**
     * Built on the first cancel of the loading dialog and reused afterwards.
     */
    private SelectDialog2 confirmDialog = null;

    /**
     * Does all its work only in the call where fromHandler is false and never touches views
     * itself; every outcome is posted to uiHandler. Before each later step it rechecks pickState,
     * so once the cancel dialog sets it to 0 the listener returns without posting more messages.
     * Progress is reported as 10 after the first step, 40 once compression is done, and 100 with
     * arg1 of 1 after a successful upload.
     */
    private TaskListener uploadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                // The first modifyUserInfo call runs only when the params are not yet valid; a tag
                // of false ends the upload and uses the task's key text as the error.
                if (!uploadParam.isValid()) {
                    uploadParam.setCount(1);
                    Task queryToken = UserRequests.modifyUserInfo(uploadParam);
                    if (queryToken.getTag() != null && queryToken.getTag().equals(false)) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, queryToken.getKey().toString()));
                        return;
                    }
                }

                uiHandler.sendMessage(uiHandler.obtainMessage(3, 0, 10));
                if (pickState != 1) return;

                if (pickState != 1) return;
                // An expired param skips compression and upload but still reaches the final
                // modifyUserInfo call below.
                if (!uploadParam.isExpired()) {
                    uploadParam.setFilePath(avatarPath);
                    uploadParam.prepare();
                    // 压缩图片
                    ImageCompressor imageCompressor = new ImageCompressor();
                    // If loading or compressing fails (a state other than 1), no local path is set
                    // and the request goes out without a compressed copy.
                    if (imageCompressor.load(uploadParam.filePath)) {
                        // Compresses to the selector's square-crop size.
                        imageCompressor.compress(imageSelector.getCropWidth(), imageSelector.getCropHeight());
                        if (imageCompressor.getState() == 1) {
                            uploadParam.setLocalPath(imageCompressor.getOutputPath());
                        }
                    }
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, 0, 40));
                    Task uploadTask = RequestHelper.requestWithHandler((ParamsBase) uploadParam, (Handler) null);
                    // The compressed copy is deleted as soon as the request returns, before its
                    // tag is checked, so it goes whether the upload succeeded or not.
                    if (uploadParam.hasLocalFile()) imageCompressor.deleteOutput();
                    if (!(Boolean) uploadTask.getTag()) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, uploadTask.getKey().toString()));
                        return;
                    }
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, 1, 100));
                }

                if (pickState != 1) return;
                // Count is set to 2 before this second call on the same param object; a true tag
                // passes its key as the message text, and a null tag posts nothing.
                uploadParam.setCount(2);
                Task saveMaterialTask = UserRequests.modifyUserInfo(uploadParam);
                if (pickState != 1) return;
                if (saveMaterialTask.getTag() != null) {
                    if (saveMaterialTask.getTag().equals(false)) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, saveMaterialTask.getKey().toString()));
                    } else if (saveMaterialTask.getTag().equals(true)) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(2, saveMaterialTask.getKey()));
                    }
                }
            }
        }
    };
    /**
     * Message codes used by the upload listener: 1 carries the error text in obj, 2 carries an
     * optional success text in obj, and 3 carries the two progress values in arg1 and arg2.
     * Overriding dispatchMessage handles these codes first, and the default dispatch still runs
     * afterwards.
     */
    Handler uiHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                case 1: { // 请求失败
                    // Both failure and success clear uploading, so startUpload is no longer
                    // blocked.
                    uploading = false;
                    loadingDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                }
                case 2: { // 上传成功
                    uploading = false;
                    loadingDialog.cancel();
                    Intent  intent = new Intent();
                    intent.putExtra("nofince", 168);
                    // Five events go out through EventPipe, each an Intent with a "nofince" extra;
                    // the codes are passed on as they stand.
                    EventPipe.getInstance().send(184, intent);

                    Intent  intent1 = new Intent();
                    intent1.putExtra("nofince", 169);
                    EventPipe.getInstance().send(176, intent1);

                    Intent  intent2 = new Intent();
                    intent2.putExtra("nofince", 170);
                    EventPipe.getInstance().send(175, intent2);

                    Intent  intent3 = new Intent();
                    intent3.putExtra("nofince", 170);
                    EventPipe.getInstance().send(189, intent3);

                    Intent  intent4 = new Intent();
                    intent4.putExtra("nofince", 172);
                    EventPipe.getInstance().send(172, intent4);

                    // A null obj falls back to the generic success string.
                    if (msg.obj != null) {
                        Dialogs.showTipDialog(getActivity(),msg.obj.toString());
                    } else {
                        Dialogs.showTipDialog(getActivity(),ResUtils.getString(R.string.edit_data_success));
                    }
                    getActivity().finish();
                    break;
                }
                case 3: { // 设置进度
                    // The listener posts progress pairs (0,10), (0,40) and (1,100).
                    loadingDialog.setProgress(msg.arg1, msg.arg2);
                    break;
                }
            }
            super.dispatchMessage(msg);
        }
    };

    public AvatarPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Reads the signed-in user's lite profile; if there is no stored profile or avatar, avatarPath
     * stays null and nothing is loaded into the view.
     */
    private void initViews() {
        avatarLayout = (RelativeLayout) findView(R.id.img_upload_layout);
        avatarView = (ImageView) findView(R.id.iv_frame);
        UserDetail self = UserProfileDao.getProfileLite(UserSession.userId);
        avatarPath = self == null ? null : self.avatar;
        if (avatarPath != null) {
            ImageLoadHelper.loadObject((Context) getActivity(), 2, avatarView, (Object) avatarPath);
        }
    }

    /**
     * The dialog and its cancel listener are created only once. Each call then resets it to mode
     * 3, with max progress 1 and zero progress, so a repeated upload starts from an empty bar.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setMode(2);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the loading dialog asks for confirmation; only ok sets pickState
                    // to 0, which the upload listener sees at its next check, and closes the
                    // loading dialog.
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(R.string.cancel_upload_material);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick dialogPick, SelectDialog2 selectDialog2, Object tag, Object tag2) {
                                if (dialogPick == DialogPick.ok) {
                                    pickState = 0;
                                    loadingDialog.cancel();
                                }
                            }
                        });
                    }
                    confirmDialog.show();
                }
            });
        }
        // With cancelable set to false, the back key does not dismiss the dialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setMode(3);
        loadingDialog.setMaxProgress(1);
        loadingDialog.setProgress(0, 0);
        loadingDialog.setTitle(R.string.uploading);
        loadingDialog.show();
    }

    /**
     * The picker session and the one-item list are created on the first call; on later calls any
     * previous selection is cleared so only the new pick is merged. The session key travels in the
     * intent so the picker activity writes into this session, and request code 170 is the one
     * onActivityResult checks.
     */
    private void openImagePicker() {

        if (imageSelector == null) {
            imageSelector = ImageSelectHelper.createSquareCrop();
            selectedImages = new ArrayList<>(1);
        } else if (imageSelector.getSelectedCount() > 0) {
            imageSelector.clearSelected();
            selectedImages.clear();
        }
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        intent.putExtra("pick_instance_id", imageSelector.getKey());
        getActivity().startActivityForResult(intent, 170);
    }

    /**
     * Sets uploading and pickState before showing the dialog, so a second tap returns at once and
     * the listener's pickState checks pass. The queue gets one Task bound to uploadCallback, which
     * also serves as both consumers.
     */
    private void startUpload() {
        if (uploading) return;
        uploading = true;
        pickState = 1;
        showLoadingDialog();
        TaskQueue taskQueue = new TaskQueue();
        Task task = new Task(uploadCallback);
        taskQueue.addTask(task);
        taskQueue.setConsumers(uploadCallback, uploadCallback);
        taskQueue.start();
    }

    private void bindClicks() {

        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.img_upload_layout: // 头像
                        openImagePicker();
                        break;
                    case R.id.confirm_btn:
                        // Without a new pick, confirm shows the avatar-required tip and closes the
                        // page rather than uploading the old avatar.
                        if (avatarChanged) {
                            if (NetworkUtils.isNetworkAvailable()) { // 有网络
                                startUpload();
                            } else {
                                DialogUtils.showWirelessDialog(getActivity());
                            }
                        } else {
                            Dialogs.showTipDialog(getActivity(), getActivity().getResources().getString(R.string.avatarIsRequire));
                            getActivity().finish();
                        }
                        break;
                    case R.id.back:
                        getActivity().finish();
                        break;
                }
            }
        };

        // 返回
        findView(R.id.back).setOnClickListener(buttonClick);
        // 提交数据
        findView(R.id.confirm_btn).setOnClickListener(buttonClick);
        // 头像
        avatarLayout.setOnClickListener(buttonClick);
    }

    @Override
    public void init(Object entryData) {
        // Without permission 1 the page closes before anything is inflated.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.can_avatar);

        // initViews must run before bindClicks, because bindClicks attaches the click listener to
        // avatarLayout, which is set in initViews.
        initViews();

        bindClicks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 is handled entirely here and never reaches super; a different request
        // code or null data is ignored.
        if (resultCode == 1004){
            if (data != null && requestCode == 170) {
                // 选择的图片
                if (ImageSelectHelper.mergeSelection(selectedImages, imageSelector)) {
                    // 选择了图片，显示出来
                    if (selectedImages.size() > 0) { // 头像
                        // Both sides must be at least 500: an 800 by 600 pick is accepted, while a
                        // 480 by 1000 pick shows the size-limit message and the previous avatar
                        // stays.
                        if (selectedImages.get(0).width >= 500 && selectedImages.get(0).height >= 500) {
                            avatarPath = selectedImages.get(0).filePath;
                            if (avatarPath != null) {
                                ImageLoadHelper.loadObject((Context) getActivity(), -1, avatarView, (Object) avatarPath);
                                avatarChanged = true;
                            }
                        } else {
                            //图片还不能小于500px
                            Dialogs.showMessage(getContext(),R.string.picture_size_limit);
                        }
                    }
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
