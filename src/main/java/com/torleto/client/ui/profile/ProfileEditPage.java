/*
 * Shows the signed-in user's card and lets them replace its photo and switch a status flag. init
 * finds the views and fills them from the cached user detail. It then shows the cached avatar
 * info, reloads it through saveCallback, and listens for event 184 to refresh single fields. A
 * picked image of at least 500 by 500 (request 170) is kept in imagePath, and uploadAvatar runs
 * submitCallback on a TaskQueue that validates, compresses, uploads and records it, reporting
 * through messageHandler. Status clicks either open a confirm dialog or run loadCallback, while
 * requesting and pickState guard the upload against repeats and cancellation.
 */
package com.torleto.client.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.entity.order.CpInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.PhoneParams;
import com.torleto.client.api.RecordApi;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.RoundImageView;
import com.torleto.client.widget.ShadowRoundLayout;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * Page for editing the user's profile card, including uploading the avatar image.
 */
public class ProfileEditPage extends DialogBaseController {
    private RelativeLayout avatarLayout;
    private ShadowRoundLayout cardLayout;
    private RoundImageView avatarImage;
    private ImageView placeholderImage;
    private TextView nameView;
    private TextView countView;
    private TextView statusView;
    private TextView typeView;
    private TextView actionView;
    private ImageView statusIcon;
    private ImageView badgeIcon;
    private TextView subtitleView;
    private ImageSelectSession imageSelector;
    /**
     * Holds the pick merged from imageSelector; pickImage clears it before each new pick, and only
     * its first entry is used.
     */
    private ArrayList<MediaSettings> selectedImages;
    /**
     * Path of the accepted picked image; null or empty makes uploadAvatar show a tip instead of
     * uploading.
     */
    private String imagePath = null;
    // 1 while an upload is running, 0 once it was cancelled
    private int pickState = 0;
    /**
     * Shared by every step of submitCallback, which sets count, file path and phone on it in turn.
     */
    PhoneParams params = new PhoneParams();
    /**
     * True from uploadAvatar until messageHandler reports the end or the user confirms cancel;
     * while true, further upload clicks are ignored.
     */
    private boolean requesting = false;
    private LoadingDialog progressDialog = null;
    /**
     * Built once inside the progress cancel handler and reused after that.
     */
    private SelectDialog2 confirmDialog = null;
    DialogToast loadingDialog;
    UserDetail userInfo;
    /**
     * Derived from userInfo.media.status in refreshUi: 1 gives vip, 2 gives neither, and anything
     * else or no media gives normal; loadCallback later flips only isVip.
     */
    boolean isVip = false;
    boolean isNormal = true;

    public ProfileEditPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Refresh the ui information
     * widget size, widget state, etc.
     */
    private void refreshUi() {
        int screenWidth = ScreenUtils.screenWidth;
        // Sizes follow the screen width; 1080 px, for example, gives an avatar about 864 wide and
        // 1080 tall, a card 810 wide and a top margin near 918, with each value truncated by the
        // int cast.
        int cardWidth = (int) (ScreenUtils.screenWidth * 0.75);
        // 0.8 / 0.8 cancels out, so the margin is 85% of the avatar height, which equals the
        // screen width.
        int topMargin = (int) (ScreenUtils.screenWidth * 0.8 / 0.8 * 0.85);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                (int) (screenWidth * 0.8), (int) (screenWidth * 0.8 / 0.8));
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        avatarLayout.setLayoutParams(imgParams);
        RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(cardWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardParams.topMargin = topMargin;
        cardLayout.setLayoutParams(cardParams);

        // userInfo is also read later by requestStatusChange and showConfirmDialog, so refreshUi
        // must run before those.
        userInfo = CallDataHolder.getInstance().getUserDetail(UserSession.userId, true);
        if (userInfo.media != null && userInfo.media.status == 1) {
            statusIcon.setImageDrawable(ResUtils.getDrawable(2131230935));
            isVip = true;
            isNormal = false;
        } else if (userInfo.media != null && userInfo.media.status == 2) {
            statusIcon.setImageDrawable(ResUtils.getDrawable(2131230934));
            isVip = false;
            isNormal = false;
        } else {

            statusIcon.setImageDrawable(ResUtils.getDrawable(2131230934));
            isVip = false;
            isNormal = true;
        }
        FaceHelper.setFaceText(nameView, userInfo.nickname);
        // A weight below 1 falls back to the age from the birthday, or to the weight itself when
        // no birthday is set; weight 0 shows the age with a birthday and " 0" without one.
        if (userInfo.weight < 1) {
            if (!StringUtils.isEmpty(userInfo.birthday)) {
                countView.setText(" " + StringUtils.toAge(userInfo.birthday));

            } else {
                countView.setText(" " + userInfo.weight);

            }
        } else {
            countView.setText(" " + userInfo.weight);
        }

        Drawable drawable;
        if (userInfo.status == 1) {
            drawable = ResUtils.getDrawable(2131231402);
            countView.setBackgroundResource(2131231642);
        } else {
            drawable = ResUtils.getDrawable(2131231400);
            countView.setBackgroundResource(2131231643);
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 8 by 11
        // scaled units first.
        drawable.setBounds(0, 0, ScreenUtils.scale(8), ScreenUtils.scale(11));
        countView.setCompoundDrawables(drawable, null, null, null);
        if (!StringUtils.isEmpty(userInfo.job)) {
            subtitleView.setText(userInfo.job);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
        // The status text uses voice.body when present, and a fixed resource string otherwise.
        if (userInfo.voice != null && !StringUtils.isEmpty(userInfo.voice.body))
            FaceHelper.setFaceText(statusView, userInfo.voice.body);
        else {

            statusView.setText(2131689789);
        }
        // The badge shows only for role 1 or 3.
        if (userInfo.role == 1 || userInfo.role == 3)
            badgeIcon.setVisibility(View.VISIBLE);
        else
            badgeIcon.setVisibility(View.GONE);


    }

    /**
     * Bind the click event to the corresponding widget(view).
     */
    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 2131296386:
                        getActivity().finish();

                        break;

                    // Both the avatar container and the image open the picker.
                    case 2131297037:
                    case 2131297738:
                        pickImage();

                        break;
                    case 2131296811:
                        // Vip users and the middle state (media status 2) go straight to
                        // requestStatusChange, while normal users get the confirm dialog.
                        if (isVip) {
                            requestStatusChange();

                        } else if (isNormal) {
                            showConfirmDialog();
                        } else {

                            requestStatusChange();
                        }

                        break;

                    case 2131297525:
                        ActivityNavigator.getInstance().open(ViewType.VUserInfoEdit, getActivity(), null);

                        break;

                    // actionView carries this id, so its click starts the upload.
                    case 2131297526:
                        uploadAvatar();

                        break;

                    default:
                        break;
                }
            }
        };
        findView(2131296386).setOnClickListener(clickListener);
        actionView.setOnClickListener(clickListener);
        findView(2131297525).setOnClickListener(clickListener);
        avatarLayout.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        statusIcon.setOnClickListener(clickListener);
    }

    /**
     * Finds the views of the layout.
     */
    private void findViews() {
        RelativeLayout topBar = (RelativeLayout) findView(2131296947);
        // Must run before refreshUi, bindClicks and showAvatar, which use these fields without
        // null checks.
        cardLayout = (ShadowRoundLayout) findView(2131296931);
        avatarLayout = (RelativeLayout) findView(2131297037);
        avatarImage = (RoundImageView) findView(2131297738);
        avatarImage.setCornerRadii(10, 10, 10, 10);
        placeholderImage = (ImageView) findView(2131296823);
        badgeIcon = (ImageView) findView(2131296864);
        nameView = (TextView) findView(2131297694);
        countView = (TextView) findView(2131297705);
        subtitleView = (TextView) findView(2131297684);
        statusView = (TextView) findView(2131297706);
        typeView = (TextView) findView(2131297564);
        actionView = (TextView) findView(2131297526);
        statusIcon = (ImageView) findView(2131296811);


    }

    /**
     * @descripe show the cached avatar info and load the current one
     */
    private void loadUserInfo() {
        CpInfo media = UserProfileDao.getSelfMeta();
        // The cached avatar info is shown at once; the queue below reloads it and shows the fresh
        // copy.
        if (media != null)
            showAvatar(media);
        TaskQueue taskQueue = new TaskQueue();
        // saveCallback loads the info in one branch and shows it in the other.
        taskQueue.setConsumers(saveCallback, saveCallback);
        taskQueue.start();
    }

    /**
     * @descripe register message handling function for sub object
     */
    private void registerPipes() {
        EventRegistry registry = new EventRegistry();
        registry.register(184, new EventListener() {
            @Override
            public void onEvent(Integer code, Object data, Object extra) {
                // Only Intent payloads are handled, and the nofince extra picks which field to
                // refresh, with -1 when it is absent.
                if (!(data instanceof Intent)) {
                    return;
                }
                Intent intent = (Intent) data;
                int type = intent.getIntExtra("nofince", -1);
                switch (type) {
                    // 170 refreshes the name, 171 the status text and 173 the count text, each
                    // from UserProfileDao; any other value, such as 172 or 175, is ignored here.
                    case 170: {
                        FaceHelper.setFaceText(nameView, UserProfileDao.getSelfNote());
                        break;
                    }
                    case 171: {
                        FaceHelper.setFaceText(statusView, UserProfileDao.getSelfTagByIndex(1));
                        break;
                    }
                    case 173: {
                        countView.setText(" " + UserProfileDao.getSelfCode());
                        break;
                    }
                }

            }
        });
        super.registerPipeListener(registry);
    }

    /**
     * @descripe display progress bar
     */
    private void showProgress() {
        // The dialog and its cancel handler are built once; later calls only reset the dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMode(2);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress asks for confirmation, and only OK marks the upload
                    // cancelled (pickState 0) and frees requesting, so submitCallback stops at its
                    // next pickState check.
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(2131689935);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 sender, Object result, Object inputResult) {

                                if (pick == DialogPick.ok) {

                                    pickState = 0;
                                    requesting = false;
                                    progressDialog.cancel();

                                }
                            }
                        });
                    }
                    confirmDialog.show();
                }
            });
        }
        // Each upload restarts in mode 3 with max 1 and progress 0,0; messageHandler then moves it
        // with the (0,10), (0,40) and (1,100) pairs from submitCallback.
        progressDialog.setCancelable(false);
        progressDialog.setMode(3);
        progressDialog.setMaxProgress(1);
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(2131690666);
        progressDialog.show();
    }

    /**
     * @descripe display loading toast
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(2131691122));
        }
        loadingDialog.showForSeconds(0);
    }

    /**
     * @descripe select picture
     */
    private void pickImage() {
        // The square-crop session and its list are made on first use; later calls clear any
        // earlier selection so only the new pick gets merged.
        if (imageSelector == null) {
            imageSelector = ImageSelectHelper.createSquareCrop();
            selectedImages = new ArrayList<>(1);
        } else {
            int count = imageSelector.getSelectedCount();
            if (count > 0) {
                imageSelector.clearSelected();
                selectedImages.clear();
            }
        }
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        // The session key tells the grid activity which session to fill, and request code 170 is
        // the one onActivityResult accepts.
        intent.putExtra("pick_instance_id", imageSelector.getKey());

        getActivity().startActivityForResult(intent, 170);
    }


    /**
     * @descripe send request to change the status
     */
    private void requestStatusChange() {
        // A review status other than 0 or 2 sends the change through loadCallback; otherwise the
        // status is set to 2 and the confirm dialog opens, which then picks its body text for
        // status 2.
        if (userInfo.media != null && userInfo.media.examineStatus != 0 && userInfo.media.examineStatus != 2) {
            showLoading();
            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumers(loadCallback, loadCallback);
            taskQueue.start();
        } else {
            if (userInfo.media == null)
                userInfo.media = new CpInfo();
            userInfo.media.examineStatus = 2;
            showConfirmDialog();

        }


    }

    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {


                // A local PhoneParams, separate from the upload's params field, with count 3 and
                // state 2 when vip or 1 otherwise.
                PhoneParams params = new PhoneParams();
                params.setCount(3);
                params.setState(isVip ? 2 : 1);
                Task resultTask = RecordApi.handleOperation(params);
                task.getOwnerQueue().addResult(resultTask);
                task.getOwnerQueue().cancel();
                return;
            } else {

                // Both outcomes show text through message 0, which only opens a tip dialog; a
                // failure without a String key uses a fallback text.
                loadingDialog.dismiss();
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {
                        if (task.getKey() != null && task.getKey() instanceof String)
                            messageHandler.sendMessage(messageHandler.obtainMessage(0, task.getKey().toString()));
                        else
                            messageHandler.sendMessage(messageHandler.obtainMessage(0, getResources().getString(2131691295)));
                    } else if (task.getTag().equals(true)) {

                        messageHandler.sendMessage(messageHandler.obtainMessage(0, getResources().getString(2131691296)));
                        // On success the icon and isVip flip, so a vip user becomes non-vip and
                        // the reverse; isNormal keeps the value refreshUi gave it.
                        if (isVip) {
                            statusIcon.setImageDrawable(ResUtils.getDrawable(2131230934));
                            isVip = false;
                        } else {
                            statusIcon.setImageDrawable(ResUtils.getDrawable(2131230935));
                            isVip = true;
                        }
                    }

                }
            }
        }
    };

    /**
     * @descripe task callback for upload picture
     */
    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // All work happens in the fromHandler == false call and reaches the screen only
            // through messageHandler; the other call does nothing here.
            if (!task.fromHandler) {

                // While params is not valid, a count-1 operation runs first, and a false tag ends
                // the upload with message 1 and the key as text.
                if (!params.isValid()) {
                    params.setCount(1);
                    Task resultTask = RecordApi.handleOperation(params);
                    if (resultTask.getTag() != null) {
                        if (resultTask.getTag().equals(false)) {

                            messageHandler.sendMessage(messageHandler.obtainMessage(1, resultTask.getKey().toString()));
                            return;
                        }
                    }
                }

                // Progress goes to (0,10); from here each pickState check stops the flow once the
                // user has confirmed cancel.
                messageHandler.sendMessage(messageHandler.obtainMessage(3, 0, 10));
                if (pickState != 1) {
                    return;
                }

                if (pickState != 1) {
                    return;
                }
                // When params is not expired, the image is prepared, compressed and uploaded; an
                // expired params goes straight to the count-2 step.
                if (!params.isExpired()) {
                    params.setFilePath(imagePath);
                    params.prepare();
                    ImageCompressor compressor = new ImageCompressor();
                    // If the file cannot be loaded or compress does not return 1, no local path is
                    // set from the compressor.
                    boolean isCompress = compressor.load(params.filePath);

                    if (isCompress) {

                        // The output is limited to the crop width and height of the picker
                        // session.
                        compressor.setMaxSize(imageSelector.getCropWidth(), imageSelector.getCropHeight());
                        int result = compressor.compress();
                        if (result == 1) {
                            params.setLocalPath(compressor.getOutputPath());
                        }
                    }
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, 0, 40));
                    Task resultTask = RequestHelper.requestWithHandler((ParamsBase) params, (Handler) null);
                    // When params reports a local file, the compressed output is deleted before
                    // the outcome is checked.
                    if (params.hasLocalFile()) {
                        compressor.deleteOutput();
                    }
                    // A false Boolean tag ends the upload with message 1; otherwise progress moves
                    // to (1,100).
                    if (!((Boolean) resultTask.getTag())) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1, resultTask.getKey().toString()));
                        return;
                    }
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, 1, 100));
                }

                if (pickState != 1) {
                    return;
                }
                // Final step: count 2, using the contact id as phone when one is set.
                params.setCount(2);
                if (!StringUtils.isEmpty(params.getContactId())) {
                    params.setPhone(params.getContactId());
                }

                Task resultTask = RecordApi.handleOperation(params);
                // A cancel confirmed while the request ran drops its result.
                if (pickState != 1) {
                    return;
                }

                // False with a key reports message 1 and true with a key reports message 2
                // (success); a null key sends no message.
                if (resultTask.getTag() != null) {
                    if (resultTask.getTag().equals(false)) {
                        if (resultTask.getKey() != null)

                            messageHandler.sendMessage(messageHandler.obtainMessage(1, resultTask.getKey().toString()));
                    } else if (resultTask.getTag().equals(true)) {

                        if (resultTask.getKey() != null)

                            messageHandler.sendMessage(messageHandler.obtainMessage(2));
                    }

                }

            }
        }
    };

    /**
     * @descripe task callback that loads the current avatar info
     */
    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Loads CpInfo, passes the result task to the owning queue and cancels the queue.
            if (!task.fromHandler) {

                Task resultTask = RecordApi.loadCpInfo();
                task.getOwnerQueue().addResult(resultTask);
                task.getOwnerQueue().cancel();
            } else {
                // Only a true tag with a CpInfo key updates the avatar and posts event 172 with
                // nofince 171.
                if (task.getTag() != null && task.getTag().equals(true)) {
                    if (task.getKey() != null && task.getKey() instanceof CpInfo) {
                        CpInfo data = (CpInfo) task.getKey();
                        if (data != null) {

                            showAvatar(data);
                            Intent intent = new Intent();
                            intent.putExtra("nofince", 171);
                            EventBus.getInstance().post(172, intent);
                        }

                    }
                }

            }
        }
    };


    /**
     * Handles the messages sent by the background tasks.
     */
    Handler messageHandler = new Handler() {
        // new Handler() binds to the looper of the thread that builds the page; submitCallback and
        // loadCallback post here instead of touching views.
        @Override
        public void dispatchMessage(Message msg) {

            // 0 shows a tip only; 3 sets progress from arg1 and arg2; 1 is failure, which frees
            // requesting, closes the progress and shows obj; 2 is success, which also posts event
            // 172 with nofince 175 and closes the page.
            switch (msg.what) {
                case 0:
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                case 3:
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    break;
                case 1:
                    requesting = false;
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                case 2:

                    requesting = false;
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131689784));
                    Intent intent = new Intent();
                    intent.putExtra("nofince", 175);
                    EventBus.getInstance().post(172, intent);
                    getActivity().finish();
                default:
                    break;
            }
            super.dispatchMessage(msg);
        }
    };


    /**
     * @descripe submit task
     */
    private void uploadAvatar() {
        // Ignored while an upload is running.
        if (requesting)
            return;
        if (StringUtils.isEmpty(imagePath)) {
            Dialogs.showTipDialog(getActivity(), ResUtils.getString(2131691326));
        } else {
            requesting = true;
            // pickState must be 1 before the queue starts, or submitCallback returns at its first
            // pickState check.
            pickState = 1;
            showProgress();
            TaskQueue taskQueue = new TaskQueue();
            // Unlike the other queues, this one also gets an explicit task built on
            // submitCallback.
            taskQueue.addTask(new Task(submitCallback));
            taskQueue.setConsumers(submitCallback, submitCallback);
            taskQueue.start();
        }
    }

    void showConfirmDialog() {
        // Status 2 selects one body text; any other status, or no media, selects the other.
        String body = userInfo.media != null && userInfo.media.examineStatus == 2
                ? ResUtils.getString(2131689787)
                : ResUtils.getString(2131689786);
        SelectDialog2 dialog = getProgressDialog();
        dialog.setTitle(2131690110);
        dialog.setBodyText(body);
        // The pick listener is empty, so neither choice sends a request.
        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 sender, Object result, Object inputResult) {

            }
        });
        dialog.setButtonTextsRes(2131690103, 2131690097);
        dialog.show();
    }

    @Override
    public void init(Object args) {
        // Without the permission the page is closed.
        if (!this.checkPermission(1)) {
            // finish() does not return from init, so the setup below is skipped explicitly.
            getActivity().finish();
            return;
        }
        // Order matters: findViews must run before refreshUi and bindClicks, and loadUserInfo
        // after findViews, since showAvatar writes to the avatar views.
        setContentView(2131493239);
        findViews();
        refreshUi();
        bindClicks();
        loadUserInfo();

        registerPipes();

    }

    /**
     * @descripe show the avatar and the review state
     */
    private void showAvatar(CpInfo media) {
        // An empty cover URL leaves the current image and placeholder as they are.
        if (!StringUtils.isEmpty(media.coverUrl)) {
            ImageLoadHelper.loadHeaderOrImage(getActivity(), 2, avatarImage, media.coverUrl, 0);
            placeholderImage.setVisibility(View.GONE);
        }
        // Review status 2 or 3 shows typeView, and other values hide it.
        if (media.examineStatus == 2 || media.examineStatus == 3) {
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }
    }

    /**
     * @descripe show the picked image
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker reports with result code 1004 rather than RESULT_OK, and any 1004 result is
        // consumed here whatever its request code.
        if (resultCode == 1004) {
            // mergeSelection must report success before the list is read.
            if (data != null && requestCode == 170 && ImageSelectHelper.mergeSelection(selectedImages, imageSelector)) {
                if (selectedImages.size() > 0) {
                    // Both sides must be at least 500 px, so 640 by 480 is rejected with a message
                    // and the earlier imagePath is kept.
                    if (selectedImages.get(0).width >= 500 && selectedImages.get(0).height >= 500) {
                        imagePath = selectedImages.get(0).filePath;
                        if (imagePath != null) {
                            // The new image is only previewed here; nothing is sent until
                            // uploadAvatar.
                            ImageLoadHelper.loadObject(getActivity(), -1, avatarImage, imagePath);
                            placeholderImage.setVisibility(View.GONE);
                        }
                    } else {
                        Dialogs.showMessage(getContext(), 2131690300);
                    }
                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
