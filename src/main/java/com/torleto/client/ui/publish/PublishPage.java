/*
 * Builds a publish form where the user picks a category, enters content and contact text,
 * optionally fills price, location and tag fields, and attaches images, all collected into an
 * OpenRequestParams draft. Pressing send validates the form, copies the inputs into the draft and
 * starts a TaskQueue whose consumer, uploadCallback, does the network work: an optional
 * preliminary sync, one upload per image, then a final sync of the draft. The task body does not
 * touch views; it posts numbered messages to uiHandler, which drives the LoadingDialog and reports
 * results to an optional TripleCallback. sendState and requestTime are shared between the UI and
 * the task, which re-checks both after every blocking call and stops silently once a cancel or a
 * newer send has changed them.
 */
package com.torleto.client.ui.publish;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.ResultCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;
import app.json.CheckUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.options.OptionLists;
import com.torleto.client.model.param.OpenRequestParams;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.PickDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * init must run before any click arrives, because it creates draft and binds the views that every
 * listener and the handler dereference.
 */
public class PublishPage extends DialogBaseController {
    private ImageView addImageButton;

    /**
     * Serves as both the id of the next thumbnail container and the child index it is inserted at,
     * so thumbnails sit at positions 1, 2, 3 after the add button at index 0.
     */
    private int nextViewId = 1;
    private LinearLayout imageContainer;
    private TextView categoryText;
    private RelativeLayout categoryLayout;
    private ImageView categoryArrow;
    private EditText contentInput;
    private EditText contactInput;
    private LinearLayout extraFieldsLayout;
    private EditText priceInput;
    private EditText locationInput;
    private EditText tagInput;

    private TextView sendButton;

    /**
     * Number of thumbnails shown; addImageView increments it, each delete button decrements it,
     * and pickImages checks it against 6.
     */
    int imageCount = 0;

    private ImageSelectSession imagePicker;
    /**
     * Send generation counter: each send press increments it, and the task compares it with its
     * own snapshot so a superseded send stops posting messages.
     */
    private long requestTime = System.currentTimeMillis();
    /**
     * Selected images in display order; merged from the picker, pruned by delete buttons, and set
     * to null after a successful send.
     */
    private ArrayList<MediaSettings> imageItems = new ArrayList<>();
    OpenRequestParams draft = null;
    /**
     * 1 while a send is running, 0 otherwise; a confirmed cancel and both result messages reset it
     * to 0.
     */
    private int sendState = 0;
    LoadingDialog progressDialog = null;
    SelectDialog2 confirmDialog = null;
    DialogInterface.OnCancelListener progressCancelListener = null;

    /**
     * Optional listener for results: 999002 on success, 999004 on failure, and 999005 with file
     * index and percent on each progress step.
     */
    TripleCallback callback = null;
    /**
     * Category labels; each label's list index becomes its pick id and the draft level.
     */
    private List<String> categories = new ArrayList();

    public PublishPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void init(Object e) {
        inflateLayout(R.layout.detail_new);
        draft = new OpenRequestParams();
        findViews();
        // A positive m_key overrides the draft timestamp; a missing or non-numeric extra parses to
        // the default -1, so the current user id is used instead.
        int mode = StringUtils.parseInt(getIntent().getStringExtra("m_key"), -1);
        if (mode > 0) {
            draft.setTimestamp(mode);
        } else {
            draft.setTimestamp(UserSession.userId);
        }
        // Level and enabled flag are set only for positive values, so level keeps its default
        // unless m_type is given or a category is picked.
        int source = StringUtils.parseInt(getIntent().getStringExtra("m_type"), -1);
        if (source > 0) {
            draft.setLevel(source);
        }
        source = StringUtils.parseInt(getIntent().getStringExtra("m_source"), -1);
        if (source > 0) {
            draft.setEnabledFlag(source);
        }
        // Prefilled content goes into both the draft and the input, so the send button later
        // re-reads it from the input.
        String content = getIntent().getStringExtra("m_content");
        if (!StringUtils.isBlank(content)) {
            draft.setToken(content);
            this.contentInput.setText(content);
        }
        findViews();
        // Categories are loaded before listeners are bound, so the picker has items from the first
        // tap.
        loadCategories();
        bindListeners();
    }

    private void bindListeners() {
        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves every clickable view and dispatches on the view id.
                switch (v.getId()) {
                    case R.id.backView:
                        getActivity().finish();
                        break;
                    case R.id.addImageButton:
                        pickImages();
                        break;
                    case R.id.sendButton:
                        // Inputs are copied only after validation passes; price, location and tag
                        // are copied even while their fields are hidden.
                        if (validateInput()) {
                            draft.setToken(PublishPage.this.contentInput.getText().toString().trim());
                            draft.setCode(PublishPage.this.contactInput.getText().toString().trim());
                            draft.setSecret(PublishPage.this.priceInput.getText().toString().trim());
                            draft.setScope(PublishPage.this.locationInput.getText().toString().trim());
                            draft.setKey(PublishPage.this.tagInput.getText().toString().trim());
                            // Incrementing requestTime before the queue starts makes any
                            // still-running earlier task see a changed generation and stop.
                            PublishPage.this.requestTime++;
                            PublishPage.this.sendState = 1;
                            showProgress();
                            // The queue hands a Task to uploadCallback, where the upload and sync
                            // steps run.
                            TaskQueue taskQueue = new TaskQueue();
                            taskQueue.setConsumer(PublishPage.this.uploadCallback);
                            taskQueue.start();
                        }
                        break;
                    case R.id.categoryLayout:
                        showCategoryPicker(PublishPage.this.categoryLayout);
                        // The arrow points up while the picker is open; the picker's pick and
                        // cancel handlers turn it back down.
                        PublishPage.this.categoryArrow.setImageResource(R.drawable.icon_arrow_up_gray);
                        break;

                }
            }
        };
        findView(R.id.backView).setOnClickListener(actionListener);
        this.categoryLayout.setOnClickListener(actionListener);
        this.sendButton.setOnClickListener(actionListener);
        addImageButton.setOnClickListener(actionListener);
    }

    private void findViews() {
        this.imageContainer = (LinearLayout) findView(R.id.imageContainer);
        this.categoryLayout = (RelativeLayout) findView(R.id.categoryLayout);
        this.categoryText = (TextView) findView(R.id.categoryText);
        this.categoryArrow = (ImageView) findView(R.id.categoryArrow);

        this.addImageButton = (ImageView) findView(R.id.addImageButton);

        this.contentInput = (EditText) findView(R.id.contentInput);
        this.contactInput = (EditText) findView(R.id.contactInput);

        this.extraFieldsLayout = (LinearLayout) findView(R.id.extraFieldsLayout);
        this.priceInput = (EditText) findView(R.id.priceInput);
        this.locationInput = (EditText) findView(R.id.locationInput);
        this.tagInput = (EditText) findView(R.id.tagInput);



        this.sendButton = (TextView) findView(R.id.sendButton);

    }

    private void showProgress() {
        if (this.progressDialog == null) {
            this.progressDialog = new LoadingDialog(getActivity());
        }
        // Mode 3 is used when images will be uploaded, mode 0 otherwise.
        if (this.imageItems != null && this.imageItems.size() > 0) {
            this.progressDialog.setMode(3);
        } else {
            this.progressDialog.setMode(0);
        }
        // The cancel listener and confirm dialog are built once and reused across sends.
        // Confirming OK sets sendState to 0, so the task's next check fails and it returns without
        // posting further messages.
        if (this.progressCancelListener == null) {
            this.progressCancelListener = new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (PublishPage.this.confirmDialog == null) {
                        PublishPage.this.confirmDialog = new SelectDialog2(PublishPage.this.getActivity());
                        PublishPage.this.confirmDialog.setBodyTextRes(R.string.publish_cancel_confirm);
                        PublishPage.this.confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            public void onPick(DialogPick dialogPick, SelectDialog2 dlg, Object arg, Object data) {
                                if (dialogPick == DialogPick.ok) {
                                    PublishPage.this.sendState = 0;
                                    PublishPage.this.uploading = false;
                                    PublishPage.this.progressDialog.cancel();
                                }
                            }

                        });
                    }
                    PublishPage.this.confirmDialog.show();
                }
            };
        }
        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(this.progressCancelListener);

        // Progress is reset on every show so a second send does not start from the previous
        // values.
        this.progressDialog.setProgress(0, 0);
        this.progressDialog.setTitle(R.string.publish_progress);
        this.progressDialog.show();
    }
    private void pickImages() {
        // Opening is allowed while imageCount is at most 6, and the picker session itself caps
        // selections at 6.
        if (this.imageCount <= 6) {
            // The session is created once and kept; later openings call pruneSelection with the
            // current imageItems, but only when the session already holds selections.
            if (this.imagePicker == null) {
                this.imagePicker = ImageSelectHelper.createMultiSelect(6);
                this.imagePicker.clearSelected();
            } else if (this.imagePicker.getSelectedCount() > 0) {
                ImageSelectHelper.pruneSelection(this.imageItems, this.imagePicker);
            }
            Intent intent = new Intent(this.getActivity(), ImageSelectGridActivity.class);
            // The session key lets ImageSelectGridActivity reach this session; the result returns
            // to onActivityResult with request code 170.
            intent.putExtra("pick_instance_id", this.imagePicker.getKey());
            this.getActivity().startActivityForResult(intent, 170);
        }
    }

    private void loadCategories() {

        // Each call appends to categories, so calling it again would add duplicates; init calls it
        // once.
        OptionLists optionLists = new OptionLists();
        categories.addAll(optionLists.getFreebackOptions());

    }

    /**
     * Checks run in order and the first failure shows a message and returns false. Level below 1
     * means no category; level 1 needs non-empty trimmed content; a non-empty contact must pass
     * isValidContact; levels above 1 need content or at least one image, so level 9 with empty
     * content fails with zero images and passes with one.
     */
    boolean validateInput() {
        if (draft.getLevel() < 1) {
            Dialogs.showTipDialog(this.getActivity(), this.getResources().getString(R.string.category_select_hint));
            return false;
        }

        if (draft.getLevel() == 1 &&
                (this.contentInput.getText().toString().trim().equals("") || this.contentInput.getText().toString().trim() == null)) {
            Dialogs.showTipDialog(this.getActivity(), this.getResources().getString(R.string.content_null_tips));
            this.contentInput.requestFocus();
            return false;
        }
        if (this.contactInput.getText().toString().trim() != null && !this.contactInput.getText().toString().trim().equals("") &&
                !CheckUtils.isValidContact(this.contactInput.getText().toString().trim())) {
            Dialogs.showMessage(this.getActivity(), R.string.contact_invalid_message);
            this.contactInput.requestFocus();
            return false;
        }
        if (draft.getLevel() > 1 && StringUtils.isBlank(this.contentInput.getText().toString().trim()) &&
                (imageItems != null && imageItems.size() <= 0)) {
            Dialogs.showTipDialog(this.getActivity(), this.getResources().getString(R.string.content_null_tips));
            this.contentInput.requestFocus();
            return false;
        }
        return true;
    }

    private RelativeLayout addImageView(String filePath) {
        // Counted on creation; the delete button's handler undoes this.
        imageCount++;

        // Thumbnails copy the add button's width and height so they line up with it; the 20 px
        // left margin is raw pixels, while the delete button margin is scaled.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(addImageButton.getLayoutParams().width, addImageButton.getLayoutParams().height);
        layoutParams.setMargins(20, 0, 0, 0);
        final RelativeLayout container = new RelativeLayout(this.getActivity());
        // Uses nextViewId before the caller increments it.
        container.setId(nextViewId);
        container.setLayoutParams(layoutParams);

        ImageView imageViewNew = new ImageView(this.getActivity());
        imageViewNew.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageViewNew.setLayoutParams(layoutParams);

        container.addView(imageViewNew, layoutParams);

        int margin = ScreenUtils.scale(5);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout
                .LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ImageView deleteButton = new ImageView(this.getActivity());
        rparams.topMargin = margin;
        rparams.rightMargin = margin;
        deleteButton.setImageResource(R.drawable.delete_pic_shape);
        deleteButton.setLayoutParams(rparams);
        // The file path tag is matched on delete against imageItems, and only the first entry with
        // that path is removed.
        deleteButton.setTag(filePath);
        container.addView(deleteButton);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < imageItems.size(); i++) {
                    if (v.getTag().equals(imageItems.get(i).filePath)) {
                        imageItems.remove(i);
                        break;
                    }
                }
                // The view and count are removed even when no entry in imageItems matched.
                imageContainer.removeView(container);
                imageCount--;
            }
        });
        ImageLoadHelper.loadSizedObject(this.getActivity(), imageViewNew, (Object) filePath, 0, 0);
        return container;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 is consumed here whatever the request code or data; every other code
        // goes to the superclass.
        if (resultCode == 1004) {
            if (data != null) {
                if (requestCode == 170) {
                    // Thumbnails are rebuilt from scratch, so ids and the count restart and are
                    // recomputed as each item is re-added.
                    nextViewId = 1;
                    imageCount = 0;
                    ImageSelectHelper.mergeSelection(this.imageItems, this.imagePicker);
                    // Keep the first child (the add button) and rebuild the thumbnails after it
                    if (imageContainer.getChildCount() > 1) {
                        imageContainer.removeViews(1, imageContainer.getChildCount() - 1);
                    }
                    for (MediaSettings item : this.imageItems) {
                        // addImageView runs before nextViewId++, so the container with id n goes
                        // to child index n; two images get ids 1 and 2 at indexes 1 and 2.
                        imageContainer.addView(addImageView(item.filePath), nextViewId++);
                    }

                }
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showCategoryPicker(View anchor) {
        // Nothing opens when no categories were loaded.
        if (categories.size() <= 0) {
            return;
        }

        // Each label gets its list index as id, so the picked result is that index and becomes the
        // draft level.
        ArrayList<TipDialogInfo> pickitems = new ArrayList(categories.size() + 1);
        for (int i = 0; i < categories.size(); i++) {
            pickitems.add(new TipDialogInfo(i, categories.get(i)));
        }

        PickDialog pickDialog2 = new PickDialog(getContext());
        pickDialog2.setItemsWithOption(pickitems, false);
        pickDialog2.setOnPickListener(new PickDialog.OnPickListener() {
            public void onPick(DialogPick dialogPick, int result, PickDialog dialog2, Object data) {
                TipDialogInfo item = dialog2.findItemById(result);
                if (item != null) {
                    PublishPage.this.categoryText.setText(item.text);
                    PublishPage.this.draft.setLevel(result);
                    // Only result 9 shows the price, location and tag fields; any other pick hides
                    // them.
                    if (result == 9) {
                        PublishPage.this.extraFieldsLayout.setVisibility(View.VISIBLE);
                    } else {
                        PublishPage.this.extraFieldsLayout.setVisibility(View.GONE);
                    }
                }
                // Runs even when the id lookup returns null, so the arrow always resets after a
                // pick.
                PublishPage.this.categoryArrow.setImageResource(R.drawable.icon_arrow_down_gray);
            }
        });
        pickDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                PublishPage.this.categoryArrow.setImageResource(R.drawable.icon_arrow_down_gray);
            }
        });
        pickDialog2.showBelow(anchor);
    }
    boolean uploading = false;
    /**
     * Runs the whole send in sequence and reports to the UI only through uiHandler messages; tasks
     * flagged fromHandler are ignored.
     */
    private TaskListener uploadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task t) {
            if (!t.fromHandler) {
                // Snapshot to detect a cancelled or restarted send while working
                final long startTime = requestTime;
                boolean attachmentReady = false;

                if (imageItems != null && imageItems.size() > 0) {
                    // The max progress is the count of items that are not autoPlay, passed boxed
                    // in obj because the handler casts obj to Integer.
                    int uploadCount = 0;
                    for (MediaSettings selected : imageItems) {
                        if (!selected.autoPlay) {
                            uploadCount++;
                        }
                    }
                    // Example: three images with one autoPlay give a maximum of 2.
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, uploadCount));
                    attachmentReady = true;
                }
                if (attachmentReady) {
                    // uploadStage marks the phase: 1 around the preliminary sync, 2 while files
                    // upload.
                    draft.uploadStage = 1;
                    // When the draft is not yet valid it is synced once with type 2 before any
                    // file upload; a failed result posts its key text as the error message.
                    if (!draft.isValid()) {
                        Task result = ClientConfigLoader.syncByType(draft, 2);
                        // Checked after the blocking call: a confirmed cancel (sendState 0) or a
                        // newer send (requestTime changed) ends the task without any message.
                        if (sendState != 1 || startTime != requestTime) {
                            return;
                        }
                        if (!(Boolean) result.getTag()) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                            return;
                        }
                    }
                } else {
                    // Without images the draft gets kind 3 and goes straight to the final sync.
                    draft.setKind(3);
                }

                if (sendState == 1 && startTime == requestTime) {
                    if (attachmentReady) {
                        draft.uploadStage = 2;
                        ImageCompressor imageCompressor = new ImageCompressor();
                        JSONArray arr = new JSONArray();
                        try {
                            // fileIndex counts only non-autoPlay items and starts at 1, matching
                            // the maximum posted in message 3.
                            int fileIndex = 0;
                            for (final MediaSettings item : imageItems) {
                                // autoPlay items are skipped entirely and add no url to the label
                                // array.
                                if (item.autoPlay) {
                                    continue;
                                }
                                fileIndex++;
                                // Items whose isUploaded is true skip the upload and go straight
                                // to 100 percent.
                                if (!item.isUploaded()) {
                                    // Id, token and server are read from the draft here, after any
                                    // preliminary sync has run.
                                    item.setId(draft.getBaseTime());
                                    item.setToken(draft.remark);
                                    item.setServer(draft.sign);
                                    // Per-file progress goes 0 before preparing, 30 after the
                                    // compression step, and 100 after a successful upload.
                                    uiHandler.sendMessage(uiHandler.obtainMessage(4, fileIndex, 0));
                                    item.prepare();
                                    // When needsCompress reports true, limits of 3,000,000 and
                                    // 1600 by 1600 are set, and the local path is replaced by the
                                    // result path only when getStatus returns 1.
                                    if (imageCompressor.needsCompress(item.filePath)) {
                                        imageCompressor.setMaxSize(3000000);
                                        imageCompressor.setMaxDimensions(1600, 1600);
                                        if (imageCompressor.getStatus() == 1) {
                                            item.setLocalPath(imageCompressor.getResultPath());
                                        }
                                    }
                                    uiHandler.sendMessage(uiHandler.obtainMessage(4, fileIndex, 30));
                                    // Called with a null handler; the outcome is read from the
                                    // returned Task, whose tag is the success flag and whose key
                                    // holds the message text.
                                    Task result = RequestHelper.requestWithHandler((ParamsBase) item, (Handler) null);
                                    // The compressor output is released once the upload call
                                    // returns, and only when hasLocalFile() reports true.
                                    if (item.hasLocalFile()) {
                                        imageCompressor.release();
                                    }
                                    if (sendState != 1 || startTime != requestTime) {
                                        return;
                                    }
                                    if (!(Boolean) result.getTag()) {
                                        uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                                        return;
                                    }

                                    uiHandler.sendMessage(uiHandler.obtainMessage(4, fileIndex, 100));
                                } else {
                                    uiHandler.sendMessage(uiHandler.obtainMessage(4, fileIndex, 100));
                                }
                                // Each processed item contributes an object with its url; the
                                // array's string form becomes the draft label.
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("url", item.getUrl());
                                    arr.add(o);
                                } catch (JSONException e) {
                                    AppLogs.logException(e);
                                }
                            }
                            draft.setLabel(arr.toString());
                        } catch (Exception e) {
                            AppLogs.logException(e);
                            if (sendState == 1 && startTime == requestTime) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(1, ResUtils.getString(R.string.big_photo_tips)));
                            }
                            return;
                        }
                    }

                    if (sendState == 1 && startTime == requestTime) {
                        // Final sync of the complete draft with type 2; its key text becomes the
                        // success or error message, posted only if the send is still current.
                        Task result = ClientConfigLoader.syncByType(draft, 2);
                        if (sendState == 1 && startTime == requestTime) {
                            if ((Boolean) result.getTag()) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(2, result.getKey().toString()));
                            } else {
                                uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Created with no Looper, so it runs on the thread that built the page; overriding
     * dispatchMessage runs the switch for every message before the default handling.
     */
    Handler uiHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Failure: closes both dialogs, shows the message text and resets the send state
                // so send can be pressed again.
                case 1: {
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    sendState = 0;
                    uploading = false;
                    if (callback != null) {
                        callback.onTriple(999004, null, null, null);
                    }
                    break;
                }
                // Success: the cancel listener is cleared first so closing the dialog does not ask
                // for confirmation; the page finishes after 1800 ms.
                case 2: {
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.setOnCancelListener(null);
                    progressDialog.setTitle(getActivity().getResources().getString(R.string.pub_complete));
                    progressDialog.showResult(new ResultCallback() {
                        @Override
                        public void onResult(boolean succeed, Object param) {
                            progressDialog.cancel();
                        }
                    });
                    sendState = 0;
                    uploading = false;
                    // Images are dropped once the send has succeeded.
                    imageItems = null;
                    if (callback != null) {
                        callback.onTriple(999002, null, null, null);
                    }
                    getActivity().finishAfterDelay(1800);
                    break;
                }
                case 3: {
                    // obj must be an Integer, as posted with the worker's upload count.
                    progressDialog.setMaxProgress((int) ((Integer) msg.obj));
                    break;
                }
                case 4: {
                    // arg1 is the 1-based file index and arg2 the percent, one of 0, 30 or 100.
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    if (PublishPage.this.callback != null) {
                        PublishPage.this.callback.onTriple(999005, msg.arg1, msg.arg2, null);
                        break;
                    }
                }
            }
            super.dispatchMessage(msg);
        }
    };

}
