/*
 * Composes and publishes a post to a chosen coterie topic, made of rich text, images, an optional
 * location, a vote list and two option flags. Pickers opened from the page return their choices
 * through onActivityResult, which stores them in topicParam and the topic fields. Tapping send
 * validates the text and starts a TaskQueue whose consumer, mediaUploadCallback, makes blocking
 * requests: it fetches an upload token if there are media, uploads each image not yet uploaded,
 * then posts the assembled JSON. The callback reports to the UI only by posting numbered messages
 * to handler. publishState is the shared cancel flag: the callback checks it between steps and
 * stops once it is no longer 1.
 */
package com.torleto.client.ui.coterie.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.JsonUtils;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.PoiItem;
import com.torleto.client.R;
import com.torleto.client.api.DataService;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.callback.KeyboardListener;
import com.torleto.client.list.SortOption;
import com.torleto.client.list.TextMessage;
import com.torleto.client.entity.location.PoiWrapper;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.entity.room.detail.TopicInfo;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.model.param.ListParams;
import com.torleto.client.model.param.MediaUploadParam;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.feed.ActionMenuDialog;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.RichMediaScrollView;
import com.torleto.client.widget.TipsGalleryLayout;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.face.EmojiEditText;
import com.torleto.client.widget.face.EmojiFaceLayout;
import com.torleto.client.widget.layout.KeyBoardSwitchControl;
import com.torleto.client.widget.layout.KeyboardSwitchLayout;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class TopicPublishPage extends DialogBaseController {
    private KeyBoardSwitchControl keyboardSwitchControl;
    private KeyboardSwitchLayout keyboardSwitchLayout;
    private EmojiFaceLayout faceLayout;
    private ImageView permissionButton;
    private TextView topicText;
    private TextView locationText;
    private RichMediaScrollView mediaScroll;
    private Button sendButton;
    private EmojiEditText contentEdit;
    private TipsGalleryLayout tipsGallery;

    /**
     * Caches the server, token and id returned by the first step so a retry after a failure skips
     * that request. Only a successful publish clears it.
     */
    ServerToken uploadResult = null;
    /**
     * Request body built up from picker results and the send flow, then posted several times with
     * different pageCount values.
     */
    ListParams topicParam = new ListParams();
    /**
     * 0 means idle, 1 means publishing and 2 means leaving the page. Any value other than 1 makes
     * the upload loop return at its next check.
     */
    private int publishState = 0;
    /**
     * 0 means no topic is chosen, and send refuses any value of 0 or less.
     */
    private long topicId = 0;
    private String topicName = "";
    /**
     * Blocks a second send tap while a publish is running. It is cleared together with
     * publishState.
     */
    private boolean publishing = false;
    private LoadingDialog progressDialog = null;
    private SelectDialog2 confirmDialog = null;
    private DialogInterface.OnCancelListener cancelListener = null;
    private ImageSelectSession imageSelector;


    public TopicPublishPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * Receives the option menu selection. For type 1 the list holds the chosen option ids, and
     * each flag becomes 1 only if its id is in the list. For example, [1] gives flagOption0 = 0
     * and flagOption1 = 1.
     */
    TripleCallback optionsListener = new TripleCallback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onTriple(int type, Object param1, Object param2, Object param3) {
            if (type == 1) {
                List<Integer> flagList = (List<Integer>) param1;
                if (flagList == null) {
                    return;
                }
                topicParam.flagOption0 = flagList.indexOf(0) != -1 ? 1 : 0;
                topicParam.flagOption1 = flagList.indexOf(1) != -1 ? 1 : 0;
            }
        }
    };


    private TaskListener mediaUploadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Work happens only when the task is not delivered from the handler. Every UI change
            // below goes through handler messages: 1 reports an error, 2 reports success, 3 sets
            // up progress and 4 reports a progress step.
            if (!task.fromHandler) {
                // If the scroll view cannot build its formatted result, the callback returns
                // without posting any message.
                if (!mediaScroll.refreshFormatResult()) {
                    return;
                }
                ArrayList<TextMessage> payload = mediaScroll.getFormatResult();
                if (payload == null || payload.size() <= 0) {
                    handler.sendMessage(handler.obtainMessage(1, ResUtils.getString(R.string.iError_input_content_required)));
                    return;
                }
                int mediaCount = mediaScroll.getFormatMediaCount();
                if (mediaCount > 0) {
                    // This first call, with pageCount 1, asks the server for upload credentials.
                    // Its Boolean tag signals success, and its key carries the text to show.
                    if (uploadResult == null) {
                        topicParam.pageCount = 1;
                        topicParam.topicId = topicId;
                        topicParam.content = contentEdit.getFaceText();
                        Task statusTask = DataService.loadStatus(topicParam);
                        if (!(Boolean) statusTask.getTag()) {
                            handler.sendMessage(handler.obtainMessage(1, statusTask.getKey().toString()));
                            return;
                        }
                        uploadResult = ((ServerToken) statusTask.getValue());
                        topicParam.id = uploadResult.id;
                    }
                    // Sets the progress maximum to the number of media items before any uploads
                    // start.
                    handler.sendMessage(handler.obtainMessage(3, mediaCount, 1));

                } else {
                    topicParam.topicId = topicId;
                    topicParam.content = contentEdit.getFaceText();
                }
                // Returns if the user cancelled while the token request was running.
                if (publishState != 1) {
                    return;
                }
                // Collects one JSON object per payload item, in order. The array is sent as
                // topicParam.subtitle.
                JSONArray subtitle = new JSONArray();
                ImageCompressor imageProcessor = new ImageCompressor();
                int mediaIndex = 0;
                for (TextMessage obj : payload) {
                    if (publishState != 1) {
                        return;
                    }
                    JSONObject json = new JSONObject();
                    // Items for which hasText() is true go through the media branch. mediaIndex
                    // counts them, including those already uploaded, so progress positions match
                    // media order.
                    if (obj.hasText()) {
                        mediaIndex++;
                        // Items that report as already uploaded skip the request, so a retry does
                        // not send them again.
                        if (!obj.isUploaded()) {
                            obj.setServer(uploadResult.server);
                            obj.setToken(uploadResult.token);
                            obj.setId(uploadResult.id);
                            // Tries to shrink the file to at most 1600 x 1600. The compressed path
                            // is used only when the compressor reports status 1.
                            if (imageProcessor.setSource(obj.filePath)) {
                                imageProcessor.setMaxSize(1600, 1600);
                                if (imageProcessor.getStatus() == 1) {
                                    obj.setCompressedPath(imageProcessor.getOutputPath());
                                }
                            }
                            // Passing a null handler makes the call return the finished Task
                            // directly. That lets the loop check its result in line.
                            Task uploadDone = RequestHelper.requestWithHandler((MediaUploadParam) obj, (Handler) null);
                            if (obj.isCompressed()) {
                                imageProcessor.release();
                            }
                            // If the user cancelled during the upload, the result is dropped and
                            // nothing more is posted.
                            if (publishState != 1) {
                                return;
                            }
                            if (!(Boolean) uploadDone.getTag()) {
                                handler.sendMessage(handler.obtainMessage(1, uploadDone.getKey().toString()));
                                return;
                            }
                            handler.sendMessage(handler.obtainMessage(4, mediaIndex, 100));
                        }
                        // Builds the item's JSON with its type and url. Image items also get a
                        // cover flag, and their url is added to topicParam.keywords.
                        try {
                            json.put("type", obj.getMediaType());
                            json.put("url", obj.url);
                            if (obj.getMediaType().equals("image")) {
                                json.put("cover", obj.flagged ? 1 : 0);
                                topicParam.keywords.add(obj.url);
                            }
                            subtitle.add(json);
                        } catch (JSONException e) {
                            AppLogs.logException(e);
                        }
                    } else {
                        // Items for which hasText() is false send their extra field as the body,
                        // with no upload.
                        try {
                            json.put("type", obj.getMediaType());
                            json.put("body", obj.extra);
                            subtitle.add(json);
                        } catch (JSONException e) {
                            AppLogs.logException(e);
                        }
                    }
                }
                if (publishState != 1) {
                    return;
                }
                topicParam.subtitle = subtitle.toString();
                // pageCount 2 marks a post that has media and 3 one without; both go through the
                // same loadStatus call.
                topicParam.pageCount = mediaCount > 0 ? 2 : 3;
                Task postDone = DataService.loadStatus(topicParam);
                if (publishState != 1) {
                    return;
                }
                // On failure or success, the server's key text is shown in a tip. Only success
                // (message 2) closes the page.
                if (!(Boolean) postDone.getTag()) {
                    handler.sendMessage(handler.obtainMessage(1, postDone.getKey().toString()));
                } else {
                    handler.sendMessage(handler.obtainMessage(2, postDone.getKey().toString()));
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // On error it closes both dialogs and resets the publish flags so the user can
                // send again. uploadResult is kept for that retry.
                case 1:
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    publishState = 0;
                    publishing = false;
                    break;
                case 2:
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    // After success it clears the cached token, so a later publish asks for a new
                    // one, and finishes the activity 1800 ms later so the tip can be read.
                    uploadResult = null;
                    publishState = 0;
                    publishing = false;
                    getActivity().finishAfterDelay(1800);
                    break;
                case 3:
                    // A positive count becomes the progress maximum. Zero switches the dialog to
                    // mode 0 instead.
                    if (msg.arg1 > 0) {
                        progressDialog.setMaxProgress(msg.arg1);
                        progressDialog.setProgress(0, 0);
                    } else {
                        progressDialog.setMode(0);
                    }
                    break;
                case 4:
                    progressDialog.setProgress(msg.arg1, msg.arg2);
            }
            super.dispatchMessage(msg);
        }
    };


    @Override
    public void create() {
        super.create();
    }

    @Override
    public void init(Object param) {
        // Without a logged-in user nothing is inflated, and the page stays blank.
        if (!UserSession.checkLogin(getActivity(), true, true, 1)) {
            return;
        }
        inflateLayout(R.layout.page_topic_publish);
        initViews();
        initTips();
        bindListeners();
        // The contribution guide is shown until the user has agreed once.
        if (!TipsPreferences.isCoterieContributeAgree()) {
            showGuideDialog();
        }
    }

    private boolean validateContent() {
        String text = FaceHelper.toFaceText(contentEdit.getText()).trim();
        // strip the leading and trailing no-break spaces before measuring the length
        while (text.startsWith("\u00A0")) {
            text = text.substring(1, text.length()).trim();
        }
        while (text.endsWith("\u00A0")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        if (text.length() < 4) {
            Dialogs.showMessage(getActivity(), R.string.iError_input_content_too_short);
            contentEdit.requestFocus();
            return false;
        }
        return true;
    }

    private void bindListeners() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_send:
                        if (NetworkUtils.isNetworkAvailable()) {
                            // A quick length check on the editor comes first. validateContent then
                            // measures the text again after trimming.
                            if (contentEdit.getCurrentLength() <= 3) {
                                Dialogs.showMessage(getActivity(), R.string.iError_input_content_too_short);
                                contentEdit.requestFocus();
                                break;
                            }
                            if (!validateContent()) {
                                Dialogs.showMessage(getActivity(), R.string.iError_contains_prohibited_words);
                                break;
                            }
                            if (TextChecks.isEmptyText(contentEdit.getText().toString())) {
                                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.iError_input_content_empty));
                            } else if (topicId <= 0) {
                                Dialogs.showMessage(getActivity(), R.string.iError_select_coterie);
                            } else {
                                // Ignores taps while a publish is running. The flags are set
                                // before the queue starts, so the callback's first publishState
                                // check sees 1.
                                if (publishing) {
                                    return;
                                }
                                publishing = true;
                                publishState = 1;
                                UserInfo2 u = CallDataHolder.getInstance().loadUser(UserSession.userId, true);
                                // A non-empty birthday value from the cached user record is sent
                                // as topicParam.title.
                                if (!StringUtils.isEmpty(u.birthday)) {
                                    topicParam.title = u.birthday;
                                }
                                showProgressDialog();
                                showProgressDialog();
                                // A new queue is made for each send. mediaUploadCallback does all
                                // the publishing work.
                                TaskQueue taskQueue = new TaskQueue();
                                taskQueue.setConsumer(mediaUploadCallback);
                                taskQueue.start();
                            }
                        } else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                    case R.id.btn_close:
                        exitPage(true);
                        break;
                    case R.id.txt_topic:
                        Intent topicListIntent = IntentFactory.intentTypeId(1, topicId);
                        ActivityNavigator.getInstance().openForResult(ViewType.VCircleTopicList, getActivity(), topicListIntent, 178);
                        break;
                    case R.id.txt_location:
                        // The current location is passed to the selector so it can show it. The
                        // chosen place comes back in onActivityResult under request 182.
                        Intent locationIntent = IntentFactory.intentScreenSend(topicParam.paper, false, false);
                        com.torleto.client.tools.TextTagContext.TagNavigator.openTag(getActivity(), ServerTag.open_location_select, locationIntent);
                        break;
                    case R.id.img_guide:
                        // Turns the two stored flags back into the id list that the menu uses to
                        // mark the current selection.
                        List<Integer> list = new ArrayList<>();
                        if (topicParam.flagOption0 == 1) {
                            list.add(0);
                        }
                        if (topicParam.flagOption1 == 1) {
                            list.add(1);
                        }
                        ActionMenuDialog actionMenuDialog = new ActionMenuDialog(getActivity(), 4);
                        actionMenuDialog.setGravity(1);
                        actionMenuDialog.setSelectedIds(list);
                        actionMenuDialog.setCallback(optionsListener);
                        actionMenuDialog.show();
                        break;
                    default:
                        break;
                }
            }
        };
        findView(R.id.btn_close).setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        topicText.setOnClickListener(clickListener);
        locationText.setOnClickListener(clickListener);
        permissionButton.setOnClickListener(clickListener);
        // Each time the main editor gains focus, the keyboard panel and emoji panel are
        // re-attached to it, because editors inside the media scroll can take them over.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    keyboardSwitchLayout.bindEditText(contentEdit);
                    faceLayout.setAttachEditText(contentEdit);
                }
            }
        });
        // Type 0 means a text field inside the media scroll was tapped, and the panels move to
        // that field. Type 1 carries the new media count, which is shown as the badge on item 2.
        mediaScroll.setOperateListener(new CodeCallback() {
            @Override
            public void onCode(int type, Object value) {
                if (type == 0) {
                    keyboardSwitchLayout.bindEditTextAndFocus((EmojiEditText) value, true);
                    faceLayout.setAttachEditText((EmojiEditText) value);
                } else if (type == 1) {
                    keyboardSwitchControl.setBadgeCount(2, (int) value);
                }
            }
        });
        // Action 2 opens the image picker. Action 4 opens the vote editor with the current vote
        // options and handles its result under request 180.
        keyboardSwitchControl.setKeyboardListener(new KeyboardListener() {
            @Override
            public void onItemClick(int action) {
                switch (action) {
                    case 2:
                        openImageSelect();
                        break;
                    case 4:
                        Intent intent = IntentFactory.intentList(topicParam.users);
                        ActivityNavigator.getInstance().openForResult(ViewType.VVoteEdit, getActivity(), intent,
                                180);
                    default:
                        break;
                }
            }
        });
        // The options row and the tips are hidden only while the panel is open for an editor other
        // than the main one.
        keyboardSwitchLayout.setLayoutVisibilityListener(new KeyboardSwitchLayout.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (!contentEdit.equals(keyboardSwitchLayout.getBindEditText())) {
                    toggleTipsVisibility(visibility == View.VISIBLE);
                }
            }
        });
    }

    /**
     * A true argument hides both the options row and the export tips; false shows them.
     */
    private void toggleTipsVisibility(boolean hidden) {
        if (hidden) {
            findView(R.id.layout_options).setVisibility(View.GONE);
            findView(R.id.txt_export_tips).setVisibility(View.GONE);
        } else {
            findView(R.id.layout_options).setVisibility(View.VISIBLE);
            findView(R.id.txt_export_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for logged-out users. The gallery view is looked up once and reused, and it is
     * shown only when it has coterie rule tips to show.
     */
    private void initTips() {
        if (UserSession.userId > 0) {
            if (tipsGallery == null) {
                tipsGallery = (TipsGalleryLayout) findView(R.id.layout_tips);
            }
            if (tipsGallery.showCoterieRuleTips()) {
                tipsGallery.setIsMarquee(true);
                tipsGallery.setIconVisible(true);
                tipsGallery.setTextColor(ResUtils.getColor(R.color.tips_skyblue));
                tipsGallery.setVisibility(View.VISIBLE);
            } else {
                tipsGallery.setVisibility(View.GONE);
            }
        }
    }

    private void initViews() {
        mediaScroll = (RichMediaScrollView) findView(R.id.richMediaScroll);
        // The mediaScroll cover number is set to 3. Image items carry a cover flag in the
        // published JSON.
        mediaScroll.setCoverNum(3);
        topicText = (TextView) findView(R.id.txt_topic);
        locationText = (TextView) findView(R.id.txt_location);
        sendButton = (Button) findView(R.id.btn_send);
        contentEdit = (EmojiEditText) findView(R.id.edit_content);
        contentEdit.setDefaultBaseFace(true);
        contentEdit.setMaxLengthHit(R.string.iError_input_content_too_long);
        permissionButton = (ImageView) findView(R.id.img_guide);
        // 表情
        faceLayout = (EmojiFaceLayout) findView(R.id.emojiFaceLayout);
        faceLayout.setAttachEditText(contentEdit);
        // 键盘切换控件
        keyboardSwitchControl = (KeyBoardSwitchControl) findView(R.id.keyboardSwitchControl);
        // The existing comments name the panels: 表情 is the emoji panel and 键盘 is the keyboard. The
        // switch control's first items are added here; item 2 is the one that opens the image
        // picker and shows the media badge.
        keyboardSwitchControl.keepVisible = true;
        // 键盘Layout
        keyboardSwitchLayout = (KeyboardSwitchLayout) findView(R.id.keyboardSwitchLayout);
        keyboardSwitchLayout.bindActivity(getActivity());
        keyboardSwitchLayout.setActionCallback(keyboardSwitchControl);
        keyboardSwitchLayout.bindEditText(contentEdit);
        keyboardSwitchControl.addItem(0);
        keyboardSwitchControl.addItemWithCount(1, R.id.emojiFaceLayout);
        keyboardSwitchControl.addItemWithCount(2, -1);
        keyboardSwitchControl.setCenterText(ResUtils.getString(R.string.iTitle_input_content));
        keyboardSwitchControl.bindSwitchLayout(keyboardSwitchLayout);

        // A caller may preselect the topic by passing it as JSON. If parsing returns null, no
        // topic is set.
        String vInfo = getIntent().getStringExtra("topicInfo");
        if (!TextUtils.isEmpty(vInfo)) {
            TopicInfo topicInfo = JsonUtils.parse(vInfo, TopicInfo.class);
            if (topicInfo == null) {
                return;
            }
            topicId = topicInfo.id;
            topicName = topicInfo.name;
            topicText.setText(topicName);
            topicText.setTextColor(ResUtils.getColor(R.color.app_blue));
        }
    }

    /**
     * Reuses one loading dialog and one cancel listener. Each call resets the progress to 0 of 1,
     * sets the title and shows the dialog again.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMode(2);
        }
        // When the dialog is cancelled, a discard prompt opens. Confirming it resets the publish
        // flags, so the running callback stops at its next check, and then closes the loading
        // dialog.
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(R.string.iNotify_discard_publication);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {

                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 dialog, Object type, Object tag) {
                                if (pick == DialogPick.ok) {
                                    resetPublishState();
                                    progressDialog.cancel();
                                }
                            }
                        });
                    }
                    confirmDialog.show();
                }
            };
        }
        progressDialog.setMaxProgress(1);
        // Not cancelable, so the back key cannot dismiss the progress dialog directly.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(R.string.iNotify_sending);
        progressDialog.show();
    }

    private void openImageSelect() {
        // The page holds at most 30 media items, and the picker is capped at the free slots. For
        // example, with 12 items present up to 18 more can be picked. The selection session is
        // reused, its old picks are cleared, and the result arrives under request 170.
        if (mediaScroll.getMediaCount() <= 30) {
            if (imageSelector == null) {
                imageSelector = ImageSelectHelper.createMultiSelect(30 - mediaScroll.getMediaCount());
            }
            imageSelector.setMaxCount(30 - mediaScroll.getMediaCount());
            imageSelector.clearSelected();
            Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
            intent.putExtra("pick_instance_id", imageSelector.getKey());
            getActivity().startActivityForResult(intent, 170);
        } else {
            String tip = ResUtils.formatResString(R.string.iError_impage_count, new Object[]{});
            Dialogs.showTipDialog(getActivity(), tip);
        }
    }

    /**
     * Clearing both flags ends a running publish at its next publishState check and lets send be
     * tapped again.
     */
    public void resetPublishState() {
        publishState = 0;
        publishing = false;
    }

    void showGuideDialog() {
        ActionDialog dialog = new ActionDialog(getContext(), 2);
        dialog.show();
    }

    void exitPage(boolean closeButton) {
        // While publishing, leaving first needs confirmation. Confirming only stops the publish;
        // the page stays open.
        if (publishState == 1) {
            SelectDialog2 confirmDialog = getProgressDialog();
            confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                @Override
                public void onPick(DialogPick pick, SelectDialog2 bar, Object type, Object tag) {
                    if (pick == DialogPick.ok) {
                        publishState = 0;
                        publishing = false;
                    }
                }
            });
            confirmDialog.setBodyTextRes(R.string.iEvent_exit_task_detail);
            confirmDialog.show();
        } else {
            // The back key first goes to the keyboard control while the panel is showing. The
            // close button always leaves, setting state 2 so no later upload step runs.
            if (!closeButton && keyboardSwitchLayout.isShowing()) {
                keyboardSwitchControl.onKeyboardShown();
            } else {
                publishState = 2;
                getActivity().finish();
            }
        }
    }

    /**
     * Back is always consumed here, so exitPage decides whether the page closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitPage(false);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The image picker reports with result code 1004 instead of RESULT_OK. The selected items
        // are read from the shared session, not from the intent.
        if (resultCode == 1004) {
            if (data != null) {
                if (requestCode == 170) {
                    for (MediaAttachment info : imageSelector.getSelectedItems()) {
                        mediaScroll.onMediaInserted(info);
                    }
                    toggleTipsVisibility(false);
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 178) {
                if (data != null) {
                    String name = data.getStringExtra("name");
                    // The topic id is read under an empty key. A missing or non-positive id keeps
                    // the previous topic.
                    long id = data.getLongExtra("", 0);
                    if (id > 0) {
                        topicId = id;
                        topicName = name;
                        topicText.setTextColor(ResUtils.getColor(R.color.app_blue));
                        topicText.setText(topicName);
                    }
                }
            } else if (requestCode == 180) {
                if (data != null) {
                    String str = data.getStringExtra("list");
                    // An empty vote list is stored as null. The badge on item 4 shows the option
                    // count, and null gives 0.
                    if (str == null || str.isEmpty()) {
                        topicParam.users = null;
                    } else {
                        topicParam.users = JsonUtils.parseList(str, SortOption.class);
                    }
                    keyboardSwitchControl.setBadgeCount(4,
                            topicParam.users != null ? topicParam.users.size() : 0);
                }
            } else if (requestCode == 182) {
                if (data != null) {
                    int tempRet = data.getIntExtra("model", 0);
                    Parcelable resIte = data.getParcelableExtra("");
                    // Only a PoiItem result is kept. It is wrapped with its mode value and becomes
                    // topicParam.paper.
                    if (resIte != null && resIte instanceof PoiItem) {
                        PoiWrapper poiWrapper = new PoiWrapper(tempRet, (PoiItem) resIte);
                        topicParam.paper = poiWrapper;
                        locationText.setText(poiWrapper.getName());
                        locationText.setTextColor(ResUtils.getColor(R.color.app_blue));
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
