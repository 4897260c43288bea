/*
 * Lets a logged-in user compose and publish a post made of text with emoji, up to nine images, one
 * optional sound recording, a location and vote options. Image, sound, location and vote input
 * feed the shared `draft` through listeners and `onActivityResult`. `submitMessage` validates the
 * input, snapshots the images and starts a `TaskQueue` whose consumer, `sendCallback`, runs the
 * upload pipeline: fetch an upload token, upload each media file, then submit the draft. Each
 * outcome is posted as a message to `sendHandler`, which updates the progress dialog and finishes
 * the activity on success. `startTime` and `sendState` together identify the current send, so a
 * cancelled or superseded run stops reporting.
 */
package com.torleto.client.ui.dynamic.list;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.json.JsonUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.torleto.client.R;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.list.SortOption;
import com.torleto.client.model.param.ExtraParams;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.ui.feed.ActionMenuDialog;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.client.widget.layout.UploadImageListLayout;
import com.torleto.client.widget.layout.UploadSoundRecordLayout;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishPage extends DialogBaseController {

    // 输入框
    private EmojiEditText contentInput;
    private ImageView optionButton;
    private TextView wordCountText;
    private TipsGalleryLayout tipsLayout;
    private TextView locationText;
    private KeyboardSwitchLayout keyboardSwitchLayout;
    private KeyBoardSwitchControl keyboardSwitchControl;
    private EmojiFaceLayout emojiLayout;
    private UploadSoundRecordLayout soundLayout;
    private UploadImageListLayout imageLayout;

    /**
     * Set by `uploadListener` when a recording finishes, and cleared when it fails; a non-empty
     * path adds one upload step to the send.
     */
    private String soundPath = null;
    private long soundDuration = 0;

    /**
     * Snapshot of the user's image choice, taken at submit time so that later edits in the image
     * layout do not change a send already running.
     */
    private ArrayList<MediaSettings> selectedList = null; // 选择的图片列表

    /**
     * Doubles as the id of the current send. `sendCallback` copies it at the start and drops its
     * results once the value changes.
     */
    private long startTime = System.currentTimeMillis();
    private int sendState = 0; // 0 : normal , 1: sending

    public PublishPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Upload credentials fetched once and reused by every media upload. They are kept after a
     * failure so a retry skips the fetch, and reset only after a successful send.
     */
    ServerToken uploadInfo = null;
    /**
     * Accumulates everything to be published: text, location, vote options, the vote flags and the
     * uploaded media JSON. Its `code` field selects the request stage.
     */
    ExtraParams draft = new ExtraParams();
    private LoadingDialog progressDialog = null;
    private SelectDialog2 cancelDialog = null;

    /**
     * Receives the option menu's result under request code 1 as a list of selected ids. Id 0 maps
     * to `num` and id 1 maps to `flag`.
     */
    TripleCallback voteChoiceListener = new TripleCallback() {
        @Override
        public void onTriple(int requestCode, Object arg1, Object arg2, Object arg3) {
            if (requestCode == 1) {
                List<Integer> selectIds = (List<Integer>) arg1;
                if (selectIds != null) {
                    // Example: a selection of [1] gives num = 0 and flag = 1, the reverse of the
                    // mapping the option button builds before opening the menu.
                    int num = selectIds.indexOf(0) != -1 ? 1 : 0;
                    draft.setNum(num);
                    int flag = selectIds.indexOf(1) != -1 ? 1 : 0;
                    draft.setFlag(flag);
                }
            }
        }
    };

    /**
     * Shared by the image and sound layouts, which report under different codes, so the badges on
     * the keyboard switch control stay in step with the chosen media.
     */
    TripleCallback uploadListener = new TripleCallback() {
        @Override
        public void onTriple(int code, Object arg1, Object arg2, Object arg3) {
            switch (code) {
                // Sound result: `arg1` is success, `arg2` the file path and `arg3` the duration.
                // Success marks badge slot 5 and stores both values; failure clears them.
                case 9103:
                    boolean success = (boolean) arg1;
                    if (success) {
                        updateSoundState(1);
                        soundPath = (String) arg2;
                        soundDuration = (long) arg3;
                    } else {
                        updateSoundState(0);
                        soundPath = null;
                        soundDuration = 0;
                    }
                    break;
                // Image selection changed, so the image badge is recounted.
                case 9102:
                    updateImageCount();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Validates the input, prepares the draft and starts the asynchronous send. Any failed check
     * shows a tip and returns before `sendState` is changed.
     */
    private void submitMessage() {
        // A user whose loaded status is 2 must attach at least one image or a recording with a
        // positive duration; text alone is refused.
        if (CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true).status == 2
                && (StringUtils.isEmpty(soundPath) || soundDuration <= 0) && imageLayout.getSelectCount() <= 0) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.add_content_empty));
            return;
        }
        if (draft != null) {
            // A draft flagged through the option menu needs a privilege tier. A non-zero code
            // routes the user to the privilege page instead of sending.
            if (draft.isFlagged()) {
                int code = PrivilegeChecker
                        .getTier2CodeSimple(UserSession.getUserDetail(true));
                if (code != 0) {
                    NavRouter.NavContext context = NavRouter.newContext(true);
                    context.context = getActivity();
                    context.type = code;
                    context.pending = true;
                    context.title = ResUtils.getString(R.string.send_announce);
                    NavRouter.applyExtras(null, context);
                    return;
                }
            }
        }

        // Emoji spans are turned back into face text and normalized before the length checks, so
        // the checks see the text that will be sent.
        String content = FaceHelper.toFaceText(contentInput.getText());
        content = CheckUtils.normalize(content);

        if (TextChecks.isBlank(content)) {
            Dialogs.showTipDialog(getActivity(),
                    ResUtils.getString(R.string.not_send_space_char));
            return;
        }
        // 短文检查
        if (content.length() <= 5 && (StringUtils.isEmpty(soundPath) || soundDuration <= 0)
                && imageLayout.getSelectCount() <= 0) {
            if (content.length() > 5) {
                Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.upload_too_many_url));
            } else {
                Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.upload_too_few_msg));
            }
            // Reached when the text has five characters or fewer and there is no image and no
            // usable recording. For example, "hello" alone is refused, while six characters or any
            // attachment passes.
            contentInput.requestFocus();
            return;
        }
        // Marking the send as active and stamping a new `startTime` invalidates any earlier run
        // still working in `sendCallback`.
        sendState = 1;
        startTime = System.currentTimeMillis();

        selectedList = imageLayout.getUserSelectList();
        draft.setName(content);
        UserInfo2 userDetail = CallDataHolder.getInstance().loadUser(UserSession.userId.longValue(), true);
        // The draft's tag comes from the freshly loaded user record's birthday field.
        draft.tag = userDetail.birthday;
        showProgress();

        // The queue's consumer is `sendCallback`. Results come back only through `sendHandler`
        // messages.
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumer(sendCallback);
        taskQueue.start();
    }

    /**
     * Upload-and-publish pipeline. It counts the uploads, obtains a token, uploads the images and
     * then the sound, and finally submits the draft. Each step reports failure to `sendHandler`
     * with code 2 and stops.
     */
    private TaskListener sendCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Tasks flagged `fromHandler` are ignored, so only the queue's own run drives the
            // pipeline.
            if (task.fromHandler) {
                return;
            }
            // Local copy of the send id. It is compared with `startTime` after every blocking
            // request so that a cancelled or restarted send stops silently.
            long recordSendTime = startTime;
            int index = 0;
            int count = 0;
            // Counts the media to upload. With a single image, an autoPlay entry counts 0. With
            // several, one autoPlay entry at the first or last position is excluded. Example:
            // three images with the last marked autoPlay give 2, and a recording makes it 3.
            if ((selectedList != null && selectedList.size() > 0) || !StringUtils.isEmpty(soundPath)) {
                if (selectedList != null && selectedList.size() > 0) {
                    if (selectedList.size() == 1) {
                        MediaSettings media = selectedList.get(0);
                        if (media.autoPlay) {
                            count = 0;
                        } else {
                            count = 1;
                        }
                    } else {
                        // 最后一个为自动
                        MediaSettings media = selectedList.get(0);
                        if (media.autoPlay) {
                            count = selectedList.size() - 1;
                        } else {
                            media = selectedList.get(selectedList.size() - 1);
                            if (media.autoPlay) {
                                count = selectedList.size() - 1;
                            } else {
                                count = selectedList.size();
                            }
                        }
                    }
                } else {
                    count = 0;
                }
                if (!StringUtils.isEmpty(soundPath))
                    count++;
            } else {
                count = 0;
            }
            // Stage 1 asks the server for upload credentials using the same `fetchItemInfo` call
            // that later publishes.
            if (count > 0) {
                draft.code = 1; // req up token

                if (uploadInfo == null) {
                    Task uTask = RemoteDataLoader.fetchItemInfo(draft);
                    if (sendState != 1
                            || recordSendTime != startTime)
                        return;
                    // A false tag means the request failed, and its key text becomes the error
                    // shown by handler code 2.
                    if (!(boolean) uTask.getTag()) {
                        sendHandler.sendMessage(sendHandler.obtainMessage(2, uTask
                                .getKey().toString()));
                        return;
                    }

                    uploadInfo = (ServerToken) uTask.getValue();
                }
                // The token id is written into the draft so the published post refers to the same
                // upload session as the media.
                draft.setTime(uploadInfo.id);
            } else {
                // Stage 3 publishes directly when there is nothing to upload.
                draft.code = 3;
            }

            if (sendState != 1
                    || recordSendTime != startTime)
                return;

            // Stage 2 publishes with media, so the draft is switched before the uploaded URLs are
            // attached.
            if (count > 0) {
                draft.code = 2;
                if (selectedList != null && selectedList.size() > 0) {
                    ImageCompressor compressor = new ImageCompressor();
                    JSONArray imageArray = new JSONArray();
                    try {
                        for (MediaSettings media : selectedList) {
                            // AutoPlay entries are skipped in the upload loop, matching their
                            // exclusion from `count` above.
                            if (media.autoPlay) {
                                continue;
                            }
                            // `index` numbers the images for progress messages and includes
                            // already uploaded images, so the progress bar moves past them.
                            index++;
                            JSONObject imageObject;

                            // Images that already have a URL are added to the JSON without
                            // uploading again.
                            if (media.isUploaded()) {
                                imageObject = new JSONObject();
                                try {
                                    imageObject.put("url", media.getUrl());
                                    imageObject.put("wh", media.width + "*" + media.height);
                                    imageArray.add(imageObject);
                                } catch (JSONException e) {
                                    AppLogs.logException(e);
                                }
                                continue;
                            }

                            // Each new upload carries the shared token's server, token and id.
                            media.setServer(uploadInfo.server);
                            media.setToken(uploadInfo.token);
                            media.setId(uploadInfo.id);
                            media.setImageType();

                            // Oversized images are scaled to fit within 1600×1600. The compressed
                            // file is used only when the compressor reports status 1.
                            if (compressor.needsCompress(media.filePath)) {
                                compressor.setMaxSize(1600, 1600);// 压缩图片使大小宽高不能超过1600*1600
                                if (compressor.getStatus() == 1) {
                                    media.setLocalPath(compressor.getOutputPath()); // 使用压缩文件
                                }
                            }
                            // Upload call made with no handler; its result is read from the
                            // returned task's tag.
                            Task uTask = RequestHelper.requestWithHandler((ParamsBase) media, (Handler) null);
                            if (sendState != 1
                                    || recordSendTime != startTime)
                                return;
                            if (!(boolean) uTask.getTag()) {
                                sendHandler.sendMessage(sendHandler.obtainMessage(2, uTask
                                        .getKey().toString()));
                                return;
                            } else {
                                // Progress message 3 carries the image number and 100, meaning
                                // that image is complete.
                                sendHandler.sendMessage(sendHandler.obtainMessage(3,
                                        index, 100));
                            }
                            // The compressor's output is released once a local file is present for
                            // the uploaded media.
                            if (media.hasLocalFile())
                                compressor.release();

                            imageObject = new JSONObject();
                            try {
                                imageObject.put("url", media.getUrl());
                                imageObject.put("wh", media.width + "*" + media.height);
                                imageArray.add(imageObject);
                            } catch (JSONException e) {
                                AppLogs.logException(e);
                            }
                        }
                        // Written only after every image succeeded; any early return leaves the
                        // draft's image JSON unset.
                        draft.setJson(imageArray);
                    } catch (Exception e) {
                        // An exception aborts the send, and it is reported only if this run is
                        // still the current one.
                        if (sendState == 1
                                && recordSendTime == startTime) {
                            sendHandler.sendMessage(sendHandler.obtainMessage(2, e.toString()));
                        }
                        return;
                    }
                }
                if (!StringUtils.isEmpty(soundPath)) {

                    // The sound upload counts as the step after the last image. With two images it
                    // reports as step 3.
                    int soundIndex = index + 1;
                    MediaSettings soundSetting = new MediaSettings();
                    soundSetting.setServer(uploadInfo.server);
                    soundSetting.setToken(uploadInfo.token);
                    soundSetting.setId(uploadInfo.id);
                    soundSetting.setSoundType();
                    soundSetting.setFilePath(soundPath);
                    soundSetting.duration = soundDuration;

                    Task uTask = RequestHelper.requestWithHandler((ParamsBase) soundSetting, (Handler) null);
                    if (sendState != 1
                            || recordSendTime != startTime)
                        return;
                    if (!(boolean) uTask.getTag()) {
                        sendHandler.sendMessage(sendHandler.obtainMessage(2, uTask
                                .getKey().toString()));
                        return;
                    }
                    JSONObject soundObject = new JSONObject();
                    try {
                        // The sound is attached as a separate extra object holding type 2, its URL
                        // and its duration.
                        soundObject.put("t", 2);
                        soundObject.put("url", soundSetting.getUrl());
                        soundObject.put("d", soundSetting.duration);
                        draft.setExtraJson(soundObject);

                        sendHandler.sendMessage(sendHandler.obtainMessage(3, soundIndex, 100));
                    } catch (JSONException e) {
                        AppLogs.logException(e);
                    }
                }
            }
            if (sendState != 1
                    || recordSendTime != startTime)
                return;
            // Final publish request, sent with stage 2 or 3 depending on whether media was
            // uploaded.
            Task sendTask = RemoteDataLoader.fetchItemInfo(draft);
            if (sendState != 1
                    || recordSendTime != startTime)
                return;
            // On success the task key is passed on as the message shown to the user, or the
            // default text is shown if that key is null.
            if ((boolean) sendTask.getTag()) {
                sendHandler.sendMessage(sendHandler.obtainMessage(1, sendTask.getKey()));
            } else
                sendHandler.sendMessage(sendHandler.obtainMessage(2, sendTask.getKey()
                        .toString()));
        }
    };

    /**
     * Applies pipeline results to the progress dialog. Code 1 is success, code 2 is failure with
     * the message text in `obj`, and code 3 is progress with step and percent in `arg1` and
     * `arg2`.
     */
    Handler sendHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1: // 发送完成
                    progressDialog.cancel();
                    if (msg.obj != null) {
                        Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    } else {
                        Dialogs.showTipDialog(getActivity(), getActivity().getResources().getString(
                                R.string.send_success));
                    }
                    // Clearing the token after success makes the next post request fresh
                    // credentials, and the 1500 ms finish leaves the success tip briefly visible.
                    uploadInfo = null;
                    sendState = 0;
                    Intent data = new Intent();
                    data.putExtra("nofince", 168);
                    EventBus.getInstance().post(189, data);
                    getActivity().finishAfterDelay(1500L);
                    break;
                // Failure resets `sendState` so the user can submit again. `uploadInfo` is kept so
                // a retry reuses it.
                case 2:
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    sendState = 0;
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    break;
                case 3:
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Wires the title buttons, location, options, keyboard panel items, media layouts and word
     * counter. It relies on the views assigned in `initViews`.
     */
    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.base_title_left:
                        getActivity().finish();
                        break;
                    case R.id.base_title_right:
                        // The send starts only when a network is available; otherwise the wireless
                        // dialog is shown.
                        if (NetworkUtils.isNetworkAvailable()) {
                            submitMessage();
                        } else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                    case R.id.location_text:
                        // The current location, if any, is passed to the selector, whose result
                        // returns under request code 182.
                        Intent intent = IntentFactory.intentScreenSend(draft.payInfo,
                                false, false);
                        TagNavigator.openTag(getActivity(), ServerTag.open_location_select, intent);
                        break;
                    case R.id.option_button:
                        // Rebuilds the menu's selection from the draft: `num` 1 selects id 0 and
                        // `flag` 1 selects id 1.
                        List<Integer> selectIds = new ArrayList<>();
                        if (draft.getNum() == 1) {
                            selectIds.add(0);
                        }
                        if (draft.getFlag() == 1) {
                            selectIds.add(1);
                        }
                        ActionMenuDialog actionMenuDialog = new ActionMenuDialog(getActivity(), 5);
                        actionMenuDialog.setGravity(1);
                        actionMenuDialog.setSelectedIds(selectIds);
                        actionMenuDialog.setCallback(voteChoiceListener);
                        actionMenuDialog.show();
                        break;
                    default:
                        break;
                }
            }
        };

        findView(R.id.base_title_left).setOnClickListener(listener);
        findView(R.id.base_title_right).setOnClickListener(listener);
        locationText.setOnClickListener(listener);
        optionButton.setOnClickListener(listener);

        keyboardSwitchControl.setKeyboardListener(new KeyboardListener() {
            @Override
            public void onItemClick(int type) {
                switch (type) {
                    case 2:
                        imageLayout.ensureAdapter();
                        break;
                    case 4:
                        // Panel item 4 opens the vote editor with the current options; the result
                        // returns under request code 180.
                        Intent intent = IntentFactory.intentList(draft.items);
                        ActivityNavigator.getInstance().openForResult(ViewType.VVoteEdit,
                                getActivity(), intent, 180);
                        break;
                    default:
                        break;
                }
            }
        });

        imageLayout.setListener(uploadListener);
        soundLayout.setListener(uploadListener);

        contentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length over the input's limit, for example "12/" followed by
                // the maximum.
                wordCountText.setText(contentInput.getText().length() + "/"
                        + contentInput.getMaxLength());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Runs only for a logged-in user id above 0. The tips view is looked up lazily and hidden when
     * there is nothing to show.
     */
    private void refreshTips() {
        if (UserSession.userId > 0L) {
            if (tipsLayout == null) {
                tipsLayout = (TipsGalleryLayout) this.findView(R.id.tips_gallery);
            }
            if (tipsLayout.showDynamicRuleCaseTips()) {
                tipsLayout.setIsMarquee(true);
                tipsLayout.setIconVisible(true);
                tipsLayout.setTextColor(ResUtils.getColor(R.color.promote_text_1));
                tipsLayout.setVisibility(View.VISIBLE);
            } else {
                tipsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finds and configures every view. It must run before `bindListeners`, which dereferences
     * these fields.
     */
    private void initViews() {
        // 输入框
        contentInput = (EmojiEditText) this.findView(R.id.send_msg_input);
        contentInput.setDefaultMaxLength(true);

        optionButton = (ImageView) this.findView(R.id.option_button);

        wordCountText = (TextView) this.findView(R.id.word_count_text);

        locationText = (TextView) this.findView(R.id.location_text);

        emojiLayout = (EmojiFaceLayout) this.findView(R.id.emoji_layout);
        emojiLayout.setAttachEditText(contentInput);

        imageLayout = (UploadImageListLayout) this.findView(R.id.upload_image_layout);
        imageLayout.clearUnselected();
        // At most nine images can be selected.
        imageLayout.setMaxCount(9);
        imageLayout.setActivity(getActivity());

        soundLayout = (UploadSoundRecordLayout) this.findView(R.id.upload_sound_layout);

        keyboardSwitchControl = (KeyBoardSwitchControl) this.findView(R.id.keyboard_switch_control);
        keyboardSwitchControl.keepVisible = true;

        keyboardSwitchLayout = (KeyboardSwitchLayout) this.findView(R.id.keyboard_switch_layout);
        keyboardSwitchLayout.bindActivity(getActivity());
        keyboardSwitchLayout.setActionCallback(keyboardSwitchControl);
        keyboardSwitchLayout.bindEditText(contentInput);

        // Item ids 1, 2 and 5 bind the emoji, image and sound layouts. Ids 2, 4 and 5 are the
        // badge slots updated for images, votes and sound.
        keyboardSwitchControl.addItem(0);
        keyboardSwitchControl.addItemWithCount(1, R.id.emoji_layout);
        keyboardSwitchControl.addItemWithCount(2, R.id.upload_image_layout);
        keyboardSwitchControl.addItemWithCount(5, R.id.upload_sound_layout);
        keyboardSwitchControl.setCenterText(ResUtils.getString(R.string.publish_title));
        keyboardSwitchControl.bindSwitchLayout(keyboardSwitchLayout);

        refreshTips();
    }

    /**
     * Builds the progress dialog once, then resets it for each send and shows it.
     */
    private void showProgress() {
        if (progressDialog == null) {

            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMode(2);
            // Cancelling asks for confirmation. OK sets `sendState` to 0, which makes the running
            // pipeline drop its remaining results.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (cancelDialog == null) {
                        cancelDialog = new SelectDialog2(getActivity());
                        cancelDialog.setBodyTextRes(R.string.publish_cancel_notice);
                        cancelDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 dialog, Object arg1, Object arg2) {
                                if (pick == DialogPick.ok ) {
                                    sendState = 0;
                                    progressDialog.cancel();
                                }
                            }
                        });
                    }
                    cancelDialog.show();
                }
            });
        }

        progressDialog.setCancelable(false);
        progressDialog.setMode(3);
        // Maximum progress is the selected image count, plus one when a recording exists, and
        // otherwise 1. Example: four images and a sound give 5.
        if (imageLayout != null && imageLayout.getSelectCount() > 0) {
            if (!StringUtils.isEmpty(soundPath)) {
                progressDialog.setMaxProgress(imageLayout.getSelectCount() + 1);
            } else {
                progressDialog.setMaxProgress(imageLayout.getSelectCount());
            }
        } else {
            progressDialog.setMaxProgress(1);
        }
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(R.string.send_progress_title);
        progressDialog.show();
    }

    /**
     * Pauses sound, cancels any progress dialog, clears the image layout and drops its reference,
     * and restarts the tips gallery before the base call.
     */
    @Override
    public void create() {
        this.soundLayout.pause();
        if (progressDialog != null) {
            progressDialog.cancel();
        }
        if (imageLayout != null) {
            imageLayout.clearUnselected();
            imageLayout = null;
        }
        if (tipsLayout != null) {
            tipsLayout.startGallery();
        }
        super.create();
    }

    /**
     * Stops recording or playback if busy and stops the tips gallery.
     */
    @Override
    public void markPaused() {
        if (this.soundLayout.isBusy()) {
            this.soundLayout.stopAll();
        }
        if (tipsLayout != null) {
            tipsLayout.stopGallery();
        }
        super.markPaused();
    }

    /**
     * After the base resume, the tips gallery is paused.
     */
    @Override
    public void markResumed() {
        super.markResumed();
        if (tipsLayout != null) {
            tipsLayout.pauseGallery();
        }
    }

    /**
     * Shown by `init` until the user has agreed to the contribution rules.
     */
    void showHintDialog() {
        new ActionDialog(getContext(), 1).show();
    }

    /**
     * Badge slot 2 mirrors the image layout's selected count.
     */
    public void updateImageCount() {
        keyboardSwitchControl.setBadgeCount(2, imageLayout.getSelectCount());
    }

    /**
     * Badge slot 5 shows 1 for a usable recording and 0 otherwise.
     */
    public void updateSoundState(int state) {
        keyboardSwitchControl.setBadgeCount(5, state);
    }

    /**
     * Without a login the method returns early, so no layout is inflated and no views or listeners
     * exist.
     */
    @Override
    public void init(Object args) {
        if (!UserSession.requireLogin(getActivity(), true, true, 1)) {
            return;
        }
        inflateLayout(R.layout.publish_layout);
        initViews();
        bindListeners();
        if (!TipsPreferences.isDynamicContributeAgree()) {
            showHintDialog();
        }
    }

    /**
     * Handles location and vote results, then forwards every result that has data to the image
     * layout for its picker requests.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Location result: a point item with its search mode becomes the draft's location, and
            // the label shows its name.
            case 182:
                if (data != null) {
                    int searchMode = data.getIntExtra("model", 0);
                    Parcelable poiInfo = data.getParcelableExtra("poiItem");
                    if (poiInfo != null && poiInfo instanceof PoiItem) {
                        PoiWrapper wrapper = new PoiWrapper(searchMode, (PoiItem) poiInfo);
                        draft.payInfo = wrapper;
                        locationText.setText(wrapper.getName());
                        locationText.setTextColor(ResUtils.getColor(R.color.title_text));
                    }
                }
                break;
            case 180:
                // Vote editor result: a JSON list of options replaces the draft's items, and an
                // empty or missing list clears them. Badge slot 4 shows the resulting count.
                if (data != null) {
                    String str = data.getStringExtra("list");
                    if (str != null && !str.isEmpty()) {
                        draft.items = JsonUtils.parseList(str, SortOption.class);
                    } else {
                        draft.items = null;
                    }
                    int count = draft.items != null ? draft.items.size() : 0;
                    keyboardSwitchControl.setBadgeCount(4, count);
                }
                break;
        }
        if (data != null) {
            imageLayout.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back while the switch panel is showing stops any recording, collapses the panel and consumes
     * the key instead of leaving the page.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyboardSwitchLayout != null && keyboardSwitchLayout.isShowing()) {
            if (soundLayout.isBusy()) {
                soundLayout.stopAll();
            }
            keyboardSwitchControl.onKeyboardShown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
