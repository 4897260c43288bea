/*
 * Drives a publish form shown inside a dialog-based page: the user picks a category, enters a
 * title and an optional URL, attaches images, and submits. Submitting copies the inputs into a
 * shared OpenRequestParams and runs uploadCallback as a TaskQueue consumer. That callback may sync
 * the params first, uploads each pending image with progress, stores the image URLs as a JSON
 * label list, then syncs the params again. The worker reports only through uiHandler messages,
 * which update the loading dialog and the optional uploadListener. uploadState and requestTime
 * together mark the live run, so a cancelled or replaced run stops at its next check. init must
 * run first, since it creates publishParam and the view references the other methods use.
 */
package com.torleto.client.ui.publish;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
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
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.options.OptionLists;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.entity.media.MediaBase;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.model.param.OpenRequestParams;
import com.torleto.client.model.param.ParamsBase;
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

public class PublishPage2 extends DialogBaseController {   //发布页面

    /**
     * Cleared together with uploadState on failure, on success and on a confirmed cancel.
     */
    boolean uploading;
    private TextView submitButton;
    private LinearLayout imageContainer;                //放图片的容器
    private RelativeLayout photoPanel;
    private EditText titleInput;    //标题编辑框
    private EditText urlInput;      //Url编辑框
    private ImageView addImageButton;   //添加图片的按钮
    private TextView categoryText;
    private ImageView categoryArrow;
    /**
     * View id and child index for the next thumbnail; reset to 1 before thumbnails are rebuilt so
     * they sit after the container's first child.
     */
    private int nextViewId = 1;
    private ImageSelectSession imageSelection;   //图片
    /**
     * Number of thumbnails shown; raised in createImageThumb, lowered by each delete icon, and
     * checked by pickImages before opening the grid.
     */
    int imageCount = 0;
    /**
     * Start time of the latest submit; the worker copies it and abandons its run once this field
     * changes, so a second submit supersedes a first one still in progress.
     */
    private long requestTime = System.currentTimeMillis();

    /**
     * Selected images in display order; merged from the image picker, shrunk by thumbnail deletes,
     * and set to null after a successful publish, so readers check for null.
     */
    private ArrayList<MediaSettings> mediaItems = new ArrayList<>();
    /**
     * Created in init; holds the form values and the fields the worker reads and writes during
     * upload.
     */
    OpenRequestParams publishParam = null;

    /**
     * 1 while an upload run is live, 0 otherwise; setting it to 0 on failure, success or confirmed
     * cancel makes the worker return at its next check.
     */
    private int uploadState = 0;
    LoadingDialog progressDialog = null;//进度对话框
    SelectDialog2 confirmDialog = null;
    DialogInterface.OnCancelListener cancelListener = null;
    /**
     * Optional observer told of failure (999004), success (999002) and item progress (999005 with
     * index and percent).
     */
    TripleCallback uploadListener = null;

    /**
     * Category names shown by the picker; a picked entry's index becomes the param level.
     */
    private List<String> categories = new ArrayList<>();   //分类列表

    public PublishPage2(BaseActivity activity) {
        super(activity);
    }

    /**
     * One shared click listener dispatches on view id for the back button, the category panel,
     * submit and the add-image button.
     */
    private void bindListeners() {   //绑定事件监听器
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_submit:
                        // Validation failures show their own tip, so nothing more happens here
                        // when it returns false.
                        if (validateInput()) {
                            publishParam.setToken(titleInput.getText().toString().trim());  //标题
                            publishParam.setCode(urlInput.getText().toString().trim());     //Url
                            // Marks a new live run and gives it a fresh start time before the
                            // queue starts, so the worker snapshots this run's time and any older
                            // worker sees a mismatch and stops.
                            uploadState = 1;
                            requestTime = System.currentTimeMillis();
                            showProgressDialog();
                            // A new queue per submit runs uploadCallback as its consumer; results
                            // come back only through uiHandler.
                            TaskQueue taskQueue = new TaskQueue();
                            taskQueue.setConsumer(uploadCallback);
                            taskQueue.start();
                        }
                        break;
                    //添加图片
                    case R.id.add_image:
                        pickImages();break;
                    case R.id.dropdown_photo_panel:
                        showCategoryPicker(photoPanel);
                        // The arrow points up while the picker is open; showCategoryPicker turns
                        // it back on pick or cancel.
                        categoryArrow.setImageResource(R.drawable.dropdown_triangle_up);
                        break;
                    case R.id.left_btn:
                        getActivity().finish();
                        break;
                    default:
                        break;
                }
            }
        };
        findView(R.id.left_btn).setOnClickListener(listener);
        photoPanel.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        addImageButton.setOnClickListener(listener);
    }

    /**
     * Must run after inflateLayout in init, since every lookup reads the inflated publish layout.
     */
    private void findViews() {
        imageContainer = (LinearLayout) findView(R.id.image_container);
        photoPanel = (RelativeLayout) findView(R.id.dropdown_photo_panel);
        HorizontalScrollView scrollViewContainer = (HorizontalScrollView) findView(R.id.image_scroll);
        categoryText = (TextView) findView(R.id.dropdown_picker_text);
        categoryArrow = (ImageView) findView(R.id.dropdown_arrow);
        addImageButton = (ImageView) findView(R.id.add_image);
        titleInput = (EditText) findView(R.id.publish_title);
        urlInput = (EditText) findView(R.id.publish_url);
        submitButton = (TextView) findView(R.id.btn_submit);
    }

    /**
     * Reuses one loading dialog and one cancel listener across submits, and resets progress to 0
     * on each show.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity());
        }
        // Mode 3 when images will be uploaded, mode 0 otherwise; the worker later sets the maximum
        // to the count of non-autoPlay items.
        if (mediaItems != null && mediaItems.size() > 0) {
            progressDialog.setMode(3);
        } else {
            progressDialog.setMode(0);
        }
        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling asks for confirmation; only OK ends the run, and it does so by
                    // clearing uploadState, which the worker sees at its next check rather than
                    // being interrupted.
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(R.string.upload_confirm);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 dlg, Object tag, Object extra) {
                                if (pick == DialogPick.ok) {
                                    uploadState = 0;
                                    uploading = false;
                                    progressDialog.cancel();
                                }
                            }
                        });
                    }
                    confirmDialog.show();
                }
            };
        }
        // Back presses and outside touches do not cancel it; the listener set next handles
        // cancel() calls.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(R.string.uploading_small);
        progressDialog.show();
    }


    /**
     * Upload worker run by the TaskQueue; it reaches the UI only through uiHandler messages.
     */
    private TaskListener uploadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler) {
                return;
            }
            // Snapshot of this run's start time; every later check compares it with requestTime
            // and uploadState, so a cancelled or newer run makes this one return quietly.
            long oldRequestTime = requestTime;
            int itemCount = 0;
            if (mediaItems != null && mediaItems.size() > 0) {
                // The progress maximum is the count of items that are not autoPlay, the same
                // items that get an index below.
                int uploadCount = 0;
                for (MediaSettings selected : mediaItems) {
                    if (!selected.autoPlay) {
                        uploadCount++;
                    }
                }
                uiHandler.sendMessage(uiHandler.obtainMessage(3, Integer.valueOf(uploadCount)));
                if (mediaItems.size() > 0) {
                    // itemCount is only a flag: 1 when there are any items, autoPlay ones
                    // included, 0 otherwise.
                    itemCount = 1;
                }
            }
            if (itemCount > 0) {
                // If the params are not yet valid, a sync of type 1 runs before any image; its
                // Task carries success in the tag and a message in the key.
                publishParam.uploadStage = 1;
                if (!publishParam.isValid()) {
                    Task result = ClientConfigLoader.syncByType(publishParam, 1);
                    // The state is rechecked after each blocking call, since the user may have
                    // cancelled or resubmitted while it ran.
                    if (uploadState != 1 || oldRequestTime != requestTime) {
                        return;
                    }
                    if (!(boolean) result.getTag()) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1,
                                result.getKey().toString()));
                        return;
                    }
                }
            } else {
                publishParam.uploadStage = 3;
            }
            if (uploadState != 1 || oldRequestTime != requestTime) {
                return;
            }
            if (itemCount > 0) {
                // Stage 2 uploads non-autoPlay items in order; index counts only those, starting
                // at 1, so with [photo, autoPlay, photo] the progress indices are 1 and 2.
                publishParam.uploadStage = 2;
                int index = 0;
                ImageCompressor compressor = new ImageCompressor();
                JSONArray labels = new JSONArray();
                try {
                    for (MediaSettings mediaItem : mediaItems) {
                        if (!mediaItem.autoPlay) {
                            ++index;
                        } else {
                            continue;
                        }
                        if (!mediaItem.isUploaded()) {
                            // Each pending image takes base time, remark and sign from
                            // publishParam as its id, token and server before its own request.
                            mediaItem.setId(publishParam.getBaseTime());
                            mediaItem.setToken(publishParam.remark);
                            mediaItem.setServer(publishParam.sign);
                            // Progress for this item goes to 0, then 30 after preparation and
                            // compression, then 100 once uploaded.
                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 0));
                            mediaItem.prepare();
                            // Images the compressor accepts get a 3000000 size limit and 1600 by
                            // 1600 bounds; the compressed path replaces the local path only when
                            // the status is 1.
                            if (compressor.canCompress(mediaItem.filePath)) {
                                compressor.setMaxSize(3000000);
                                compressor.setBounds(1600, 1600);
                                if (compressor.getStatus() == 1) {
                                    mediaItem.setLocalPath(compressor.getPath());
                                }
                            }
                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 30));
                            Task result = RequestHelper.requestWithHandler((ParamsBase) mediaItem, null);
                            if (mediaItem.hasLocalFile()) {
                                compressor.release();
                            }
                            if (uploadState != 1 || oldRequestTime != requestTime) {
                                return;
                            }
                            if (!(boolean) result.getTag()) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(1,
                                        result.getKey().toString()));
                                return;
                            } else {
                                uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 100));
                            }
                        } else {
                            // Items already uploaded in an earlier run are not sent again but
                            // still count as done and still add their URL.
                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 100));
                        }
                        // Each processed item adds a {"url": ...} object to labels in upload
                        // order; autoPlay items never reach this point.
                        JSONObject label = new JSONObject();
                        try {
                            label.put("url", mediaItem.getUrl());
                            labels.add(label);
                        } catch (JSONException e) {
                            AppLogs.logException(e);
                        }
                    }
                    // The label list is stored as a JSON array string on the params for the final
                    // sync.
                    publishParam.setLabel(labels.toString());
                } catch (Exception e) {
                    if (uploadState == 1 && oldRequestTime == requestTime) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1,
                                ResUtils.getString(R.string.upload_fail)));
                    }
                    return;
                }
            }
            // The final sync of type 1 sends the params; its tag picks message 2 (success) or 1
            // (failure), both carrying the result key as text.
            if (uploadState == 1 && oldRequestTime == requestTime) {
                Task result = ClientConfigLoader.syncByType(publishParam, 1);
                if (uploadState == 1 && oldRequestTime == requestTime) {
                    if ((boolean) result.getTag()) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(2,
                                result.getKey().toString()));
                    } else {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1,
                                result.getKey().toString()));
                    }
                }
            }
        }
    };

    /**
     * Handler bound to the looper of the thread that creates the page; it handles messages in
     * dispatchMessage and then passes each one on to the default dispatch.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1: // request failed
                    // Failure closes any open confirm prompt and the progress dialog, shows the
                    // message, and clears the state so a new submit can start.
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    uploadState = 0;
                    uploading = false;
                    if (uploadListener != null) {
                        uploadListener.onTriple(999004, null, null, null);
                    }
                    break;
                case 2: // request succeeded
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    // The cancel listener is removed first, so closing the dialog after the result
                    // does not ask for confirmation.
                    progressDialog.setOnCancelListener(null);
                    progressDialog.setTitle(getActivity().getResources().getString(R.string.upload_success));
                    progressDialog.showResult(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object tag) {
                            progressDialog.cancel();
                        }
                    });
                    uploadState = 0;
                    uploading = false;
                    // mediaItems becomes null after success. The readers that can still run,
                    // including thumbnail delete, check for null, and the activity finishes
                    // 1800 ms later.
                    mediaItems = null;
                    if (uploadListener != null) {
                        uploadListener.onTriple(999002, null, null, null);
                    }
                    getActivity().finishAfterDelay(1800L);
                    break;
                case 4: { // upload progress of one item
                    // arg1 is the item index counted from 1 and arg2 the percent (0, 30 or 100).
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    TripleCallback exchange = uploadListener;
                    if (exchange != null) {
                        exchange.onTriple(999005, msg.arg1, msg.arg2, null);
                    }
                } break;
                case 3: // number of items to upload
                    // obj is the boxed non-autoPlay count sent by the worker.
                    progressDialog.setMaxProgress((int) msg.obj);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    /**
     * Opens the image grid with one multi-select session of six that is kept across visits; an
     * imageCount above 6 keeps the grid closed.
     */
    private void pickImages() {
        if (imageCount <= 6) {
            if (imageSelection == null) {
                imageSelection = ImageSelectHelper.createMultiSelect(6);
                // A fresh session starts with nothing selected.
                imageSelection.clearSelected();
            } else if (imageSelection.getSelectedCount() > 0) {
                // On later visits with selections still in the session, pruneSelection is given
                // the current mediaItems, which thumbnail deletes may have changed.
                ImageSelectHelper.pruneSelection(mediaItems, imageSelection);
            }
            Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
            // The grid finds the session by this key; result code 1004 with request 170 comes back
            // to onActivityResult.
            intent.putExtra("pick_instance_id", imageSelection.getKey());
            getActivity().startActivityForResult(intent, 170);
        }
    }

    /**
     * Copies the launch extras into publishParam, using 0 when an extra is absent, and appends the
     * category names; it must run after publishParam exists.
     */
    private void readIntentArgs() {
        int issues = getActivity().getIntent().getIntExtra("source", 0);
        long timestamp = getActivity().getIntent().getLongExtra("key", 0L);
        publishParam.setEnabledFlag(issues);
        publishParam.setTimestamp(timestamp);
        OptionLists options = new OptionLists();
        categories.addAll(options.getReportOptions());
    }

    /**
     * Shows a tip, focuses the field at fault where there is one, and returns false, checking in
     * order: a category level of 1 or more; a title at level 1; a valid URL when one is entered;
     * above level 1, a title only when there are no images. Example: level 2, empty title, one
     * image passes.
     */
    boolean validateInput() {
        if (publishParam.getLevel() < 1) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.category_hint));
            return false;
        } else if (publishParam.getLevel() == 1 && (titleInput.getText().toString().trim().equals("") ||
                   titleInput.getText().toString().trim() == null)) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.tip_input_title));
            titleInput.requestFocus();
            return false;
        } else if (urlInput.getText().toString().trim() != null && !urlInput.getText().toString().trim().equals("") &&
                   !CheckUtils.isValidUrl(urlInput.getText().toString().trim())) {
            Dialogs.showMessage(getActivity(), R.string.invalid_url);
            urlInput.requestFocus();
            return false;
        } else if (publishParam.getLevel() > 1 && StringUtils.isEmpty(titleInput.getText().toString().trim()) &&
                 mediaItems != null && mediaItems.size() <= 0) {
            Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.tip_input_title));
            titleInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Builds one thumbnail frame sized like the add button, with a delete icon in its top-right
     * corner, and counts it in imageCount.
     */
    private RelativeLayout createImageThumb(String filePath) {
        ++imageCount;
        LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(addImageButton.getLayoutParams().width,
                                                                           addImageButton.getLayoutParams().height);
        params_1.setMargins(20, 0, 0, 0);
        final RelativeLayout frameView = new RelativeLayout(getActivity());
        // The id comes from nextViewId, which onActivityResult raises after each call.
        frameView.setId(nextViewId);
        frameView.setLayoutParams(params_1);
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params_1);
        frameView.addView(imageView, params_1);
        int margin = ScreenUtils.scale(5);
        RelativeLayout.LayoutParams params_2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                               RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView deleteIcon = new ImageView(getActivity());
        params_2.topMargin = margin;
        params_2.rightMargin = margin;
        deleteIcon.setImageResource(R.drawable.delete_icon);
        deleteIcon.setLayoutParams(params_2);
        // The file path tag links the icon back to its media item.
        deleteIcon.setTag(filePath);
        frameView.addView(deleteIcon);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the first item whose path matches; with duplicate paths the others
                // stay. The null check covers clicks after a successful publish.
                for (int i = 0; mediaItems != null && i < mediaItems.size(); ++i) {
                    if (v.getTag().equals(mediaItems.get(i).filePath)) {
                        mediaItems.remove(i);
                        break;
                    }
                }
                imageContainer.removeView(frameView);
                --imageCount;
            }
        });
        ImageLoadHelper.loadSizedObject((Context) getActivity(), imageView, (Object) filePath, 0, 0);
        return frameView;
    }

    @Override
    public void init(Object data) {
        if (!checkPermission(3)) {
            getActivity().finish();
        }
        inflateLayout(R.layout.publish_view);
        publishParam = new OpenRequestParams();
        findViews();
        readIntentArgs();
        bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        // Only the image grid result (code 1004, request 170) with data is handled here; other
        // result codes go to the base class, while 1004 for another request or without data is
        // dropped.
        if (resultCode == 1004) {
            if (extras != null) {   //返回图片
                if (requestCode == 170) {
                    // Thumbnails are rebuilt from scratch: the count and ids restart, the picker's
                    // choice is merged into mediaItems, and every child after index 0 is removed.
                    imageCount = 0;
                    nextViewId = 1;
                    ImageSelectHelper.mergeSelection(mediaItems, imageSelection);
                    if (imageContainer.getChildCount() > 1) {
                        imageContainer.removeViews(1, imageContainer.getChildCount() - 1);
                    }
                    for (MediaBase mediaItem : mediaItems) {
                        // createImageThumb runs before nextViewId++, so the first thumbnail gets
                        // id 1 and index 1 and the next gets id 2 and index 2, keeping them after
                        // the container's first child in mediaItems order.
                        imageContainer.addView(createImageThumb(mediaItem.filePath), nextViewId++);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, extras);
        }
    }

    /**
     * Shows the categories in a dropdown below the given view; with an empty list nothing opens
     * and the arrow the caller set stays pointing up.
     */
    private void showCategoryPicker(View view) {
        if (categories.size() <= 0) {
            return;
        }
        ArrayList<TipDialogInfo> items = new ArrayList<>(categories.size() + 1);
        for (int i = 0; i < categories.size(); ++i) {
            // Each entry's id is its index, so the first category has id 0 and the second id 1.
            items.add(new TipDialogInfo(i, categories.get(i)));
        }
        PickDialog dialog = new PickDialog(getContext());
        dialog.setItemsWithOption(items, false);
        dialog.setOnPickListener(new PickDialog.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, int id, PickDialog dlg, Object tag) {
                switch (pick) {
                    // Every pick value takes the same path; a found item sets the text and sets
                    // the level to its index, and the arrow is reset either way.
                    default:
                        TipDialogInfo info = dlg.findItemById(id);
                        if (info != null) {
                            categoryText.setText(info.text);
                            publishParam.setLevel(id);
                        }
                        categoryArrow.setImageResource(R.drawable.dropdown_triangle);
                        break;
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                categoryArrow.setImageResource(R.drawable.dropdown_triangle);
            }
        });
        dialog.showBelow(view);
    }
}
