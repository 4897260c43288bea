/*
 * Runs a report screen where the user picks a reason, types a title and content, attaches images
 * and submits the report. onCreate builds reportParams, finds the views, applies the launch extras
 * and wires the clicks. Submitting first passes initContainer, then stamps startTime, sets
 * reportState to 1, shows the progress dialog and starts a TaskQueue whose consumer,
 * uploadCallback, syncs the upload token, uploads each image, stores their URLs and sends the
 * report. That work reports back only through uiHandler messages 1 to 4. A user-confirmed cancel
 * or a newer submit changes reportState or startTime, and the worker checks both after each
 * blocking step and drops its results.
 */
package com.torleto.client.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.torleto.client.options.OptionLists;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.model.param.OpenRequestParams;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.client.uiBase.activity.EntityActivity;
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

public class UiUserReport extends EntityActivity {
    /**
     * Its first child is kept when the images are rebuilt; image items go in after it at positions
     * 1, 2, 3 and so on.
     */
    private LinearLayout imageContainer;
    private RelativeLayout reasonLayout;
    private TextView reasonText;
    private ImageView reasonArrow;
    private ImageView addImageButton;
    private EditText titleInput;
    private EditText contentInput;
    private TextView submitButton;

    /**
     * Created lazily in pickImages with a limit of 6 selections; its key is what the picker
     * activity receives.
     */
    private ImageSelectSession imageSelectSession;

    /**
     * Used as both the view id and the insertion index of the next image item; reset to 1 before
     * each rebuild.
     */
    private int nextViewId = 1;
    /**
     * Number of image items on screen: incremented in createImageItem, decremented on delete,
     * reset before a rebuild, and sent as the progress maximum on submit.
     */
    int imageCount = 0;
    boolean reporting;
    /**
     * Set again on each submit; the upload task copies it and compares it at each step together with
     * reportState.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Set to null after a successful report, which is why the submit path checks it for null
     * before use.
     */
    private ArrayList<MediaSettings> selectedImages = new ArrayList<MediaSettings>();
    OpenRequestParams reportParams = null;
    /**
     * 1 while a submit is running; 0 after a failure, a success or a user-confirmed cancel.
     */
    private int reportState = 0;
    LoadingDialog progressDialog = null;
    SelectDialog2 confirmDialog = null;
    DialogInterface.OnCancelListener cancelListener = null;
    /**
     * Receives 999004 on failure, 999002 on success and 999005 with item index and percent on each
     * progress step.
     */
    TripleCallback resultListener = null;// 举报结果回调监听
    private List<String> reasonList = new ArrayList<String>();
    /**
     * Makes onPause finish the activity; turned off only while the image picker is open.
     */
    private boolean finishOnPause = true;

    /**
     * The picker opens only while imageCount is at most 6.
     */
    private void pickImages() {
        if (imageCount <= 6) {
            if (imageSelectSession == null) {
                imageSelectSession = ImageSelectHelper.createMultiSelect(6);
                imageSelectSession.clearSelected();
            } else if (imageSelectSession.getSelectedCount() > 0) {
                // On later openings, a session that already holds selections is passed to
                // pruneSelection together with selectedImages, which image deletions may have
                // shrunk.
                ImageSelectHelper.pruneSelection(selectedImages, imageSelectSession);
            }
            // Without this, pausing for the picker would finish this screen and the picker result
            // would have nowhere to return; only a result code of 1004 turns it back on.
            finishOnPause = false;
            Intent intent = new Intent(getApplicationContext(), ImageSelectGridActivity.class);
            intent.addFlags(537001984);
            intent.putExtra("pick_instance_id", imageSelectSession.getKey());
            startActivityForResult(intent, 170);
        }//if
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        // Any other result code goes to super and leaves finishOnPause off.
        if (resultCode == 1004) {
            finishOnPause = true;
            if (data != null) {
                switch (requestCode) {
                    // 返回选中的照片列表
                    case 170:
                        // Both counters restart because every image item is rebuilt from the
                        // merged selection.
                        imageCount = 0;
                        nextViewId = 1;
                        // 获取选中的图片
                        ImageSelectHelper.mergeSelection(selectedImages, imageSelectSession);

                        // Example: the kept first child plus 2 old items gives a child count of 3,
                        // so removeViews(1, 2) drops both items.
                        if (imageContainer.getChildCount() > 1) {
                            imageContainer.removeViews(1, imageContainer.getChildCount() - 1);
                        }// if
                        for (MediaSettings media : selectedImages) {
                            String file = media.filePath;
                            // createImageItem runs before nextViewId++ is evaluated, so each
                            // item's view id equals its index: with 3 images the ids and positions
                            // are 1, 2 and 3, and imageCount ends at 3.
                            imageContainer.addView(this.createImageItem(file), nextViewId++);
                        }// for
                        break;
                    default:
                        break;
                }//switch
            }//if
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }//if
    }//method

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the layout must be set before findViews, and reportParams and the
        // views must exist before loadContent writes to them. bindClickListeners comes last
        // because it uses the views that findViews found.
        this.setContentView(2131493199);

        // 设置举报请求值
        this.reportParams = new OpenRequestParams();
        // 获取控件
        this.findViews();
        // 加载内容
        this.loadContent();
        // 绑定点击事件
        this.bindClickListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen, for example to another app, abandons the report unless the image
        // picker is what paused it.
        if (this.finishOnPause) {
            this.finish();
        }//if
    }

    private void loadContent() {
        // Both extras default to 0 when absent; the source value is stored as the enabled flag and
        // the key as the timestamp.
        int level = this.getIntent().getIntExtra("source", 0);
        long timeStamp = this.getIntent().getLongExtra("key", 0L);
        this.reportParams.setEnabledFlag(level);
        this.reportParams.setTimestamp(timeStamp);

        OptionLists options = new OptionLists();
        this.reasonList.addAll(options.getReportOptions());
        // A source of 76 preselects the option at index 8 and sets level 8, so the options list
        // needs at least nine entries for this path.
        if (level == 76) {
            this.reasonText.setText(this.reasonList.get(8));
            this.reportParams.setLevel(8);
        }
    }//method

    private void bindClickListeners() {
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener handles all four clickable views by switching on the clicked view's
                // id.
                switch (view.getId()) {
                    case R.id.report_selectReason:
                        showReasonDialog(reasonLayout);
                        // The arrow image is swapped while the reason list is open;
                        // showReasonDialog swaps it back on pick or cancel.
                        reasonArrow.setImageResource(2131230997);
                        break;
                    case R.id.report_submitReport:
                        // 提交举报
                        if (initContainer()) {
                            reportParams.setToken(titleInput.getText().toString().trim());
                            reportParams.setCode(contentInput.getText().toString().trim());
                            // A fresh startTime makes any earlier upload, which holds the old
                            // value, stop at its next check.
                            startTime = System.currentTimeMillis();
                            reportState = 1;
                            showProgressDialog();
                            // 启动执行队列
                            TaskQueue taskQueue = new TaskQueue();
                            taskQueue.setConsumer(uploadCallback);
                            taskQueue.start();
                        }
                        break;
                    case R.id.report_addImage:
                        pickImages();
                        break;
                    case R.id.report_back:
                        UiUserReport.this.finish();
                        break;
                }//switch
            }//method
        };
        // 绑定 OnClickListener
        this.findViewById(R.id.report_back).setOnClickListener(onClickListener);
        this.reasonLayout.setOnClickListener(onClickListener);
        this.submitButton.setOnClickListener(onClickListener);
        this.addImageButton.setOnClickListener(onClickListener);
    }


    private void findViews() {
        this.imageContainer = (LinearLayout) this.findViewById(R.id.report_imageContainer);
        this.reasonLayout = (RelativeLayout) this.findViewById(R.id.report_selectReason);
        this.reasonText = (TextView) this.findViewById(R.id.report_selectReasonText);
        this.reasonArrow = (ImageView) this.findViewById(R.id.report_selectReasonArrow);
        this.addImageButton = (ImageView) this.findViewById(R.id.report_addImage);
        this.titleInput = (EditText) this.findViewById(R.id.report_inputTitle);
        this.contentInput = (EditText) this.findViewById(R.id.report_inputContent);
        this.submitButton = (TextView) this.findViewById(R.id.report_submitReport);
    }

    private void showProgressDialog() {
        // The loading dialog, its cancel listener and the confirmation dialog are each created
        // once and reused on later submits.
        if (this.progressDialog == null) {
            this.progressDialog = new LoadingDialog(getApplicationContext());
        }//if
        if (this.selectedImages != null && this.selectedImages.size() > 0) {
            // Mode 3 is used when images are attached and mode 0 when there are none.
            this.progressDialog.setMode(3);
        } else {
            this.progressDialog.setMode(0);
        }

        if (this.cancelListener == null) {
            this.cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (confirmDialog == null) {
                        confirmDialog = new SelectDialog2(getApplicationContext());
                        confirmDialog.setBodyTextRes(2131690806);
                        confirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag1, Object tag2) {
                                // Only OK cancels: reportState drops to 0, so the worker's next
                                // check returns without posting. Choosing cancel leaves the upload
                                // running.
                                if (pick == DialogPick.ok) {
                                    reportState = 0;
                                    reporting = false;
                                    progressDialog.cancel();
                                }//if
                            }
                        });
                    }
                    confirmDialog.show();
                }
            };
        }//if

        this.progressDialog.setCancelable(false);
        this.progressDialog.setOnCancelListener(this.cancelListener);
        // The bar is reset because the dialog may still show the previous submit's progress.
        this.progressDialog.setProgress(0, 0);
        this.progressDialog.setTitle(2131690815);
        this.progressDialog.show();
    }//method

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity. Worker results reach the dialogs only through these messages. Each
     * message is handled and then passed on to super.dispatchMessage.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Failure: obj holds the text to show, either a task key or a resource string.
                case 1:
                    if (confirmDialog != null) {
                        // Closes the cancel confirmation if it is open, so it cannot act on a run
                        // that has already ended.
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.cancel();
                    Dialogs.showTipDialog(getApplicationContext(), msg.obj.toString());
                    reportState = 0;
                    reporting = false;
                    if (resultListener != null) {
                        resultListener.onTriple(999004, null, null, null);
                    }//if
                    break;
                case 2: //举报成功，开始计时返回
                    if (confirmDialog != null) {
                        confirmDialog.cancelDialog(false);
                    }
                    progressDialog.setTitle(ResUtils.getString(2131690810));
                    progressDialog.showResult(new ResultCallback() {
                        @Override
                        public void onResult(boolean isSuccess, Object callbackObject) {
                            progressDialog.cancel();
                        }
                    });
                    reportState = 0;
                    reporting = false;
                    // Clearing the list stops it from being reused after success; the activity
                    // then finishes 1.8 seconds later.
                    selectedImages = null;
                    if (resultListener != null) {
                        resultListener.onTriple(999002, null, null, null);
                    }//if
                    finishAfterDelay(1800L);
                    break;
                case 3: //设置进度条最大值
                    // obj is the Integer imageCount sent by the worker.
                    progressDialog.setMaxProgress(((Integer) msg.obj).intValue());
                    break;
                case 4: // 设置进度条当前进度
                    // arg1 is the 1-based item number and arg2 a percent that steps through 0, 30
                    // and 100.
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    if (resultListener != null) {
                        resultListener.onTriple(999005, msg.arg1, msg.arg2, null);
                    }//if
                    break;
            }//switch
            super.dispatchMessage(msg);
        }//method
    };

    // 提交举报
    private TaskListener uploadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task prepareTask;
                boolean hasImages = false;
                // Snapshot of startTime. Each guard returns without posting when reportState is no
                // longer 1 or startTime has moved on.
                long params = startTime;

                // hasImages is true exactly when selectedImages is non-null and non-empty.
                if (selectedImages != null && selectedImages.size() > 0) {
                    // 设置进度条最大值
                    uiHandler.sendMessage(uiHandler.obtainMessage(3, Integer.valueOf(imageCount)));
                    if (selectedImages.size() > 0) {
                        hasImages = true;
                    }//if
                }//if

                if (hasImages) {
                    // uploadStage is 1 while the token is synced, 2 while images upload and 3 when
                    // no images are attached.
                    reportParams.uploadStage = 1;
                    // Each image takes the upload token (id, key and server) from reportParams, so
                    // they are synced first when reportParams is not yet valid; a failed sync ends
                    // with message 1 carrying the task key text.
                    if (!reportParams.isValid()) {
                        // Sync type 1 both fetches the token here and sends the report at the end.
                        prepareTask = ClientConfigLoader.syncByType(reportParams, 1);
                        if (reportState != 1 || params != startTime) {
                            return;
                        }//if
                        // The task's Boolean tag tells success from failure; on failure its key
                        // text becomes the error message.
                        if (!(Boolean) prepareTask.getTag()) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1, prepareTask.getKey().toString()));
                            return;
                        }//if
                    }//if
                } else {
                    reportParams.uploadStage = 3;
                }//if

                if (reportState != 1 || params != startTime) {
                    return;
                }//if

                if (hasImages) {
                    reportParams.uploadStage = 2;

                    ImageCompressor compressor = new ImageCompressor();
                    boolean compress = false;
                    JSONArray images = new JSONArray();
                    try {
                        int count = 0;
                        for (MediaSettings media : selectedImages) {
                            // Items with autoPlay set are skipped entirely: they are not counted,
                            // not uploaded and not put in the JSON.
                            if (media.autoPlay) {
                                continue;
                            }//if
                            // Example: with three images where the second has autoPlay set,
                            // progress messages carry item numbers 1 and 2.
                            count++;
                            // Items that report isUploaded jump straight to 100 percent but still
                            // add their URL. A resubmit after a failure therefore re-sends only
                            // the items not yet uploaded.
                            if (!media.isUploaded()) {
                                // Id, token and server come from the reportParams values filled by
                                // the token sync above.
                                media.setId(reportParams.getBaseTime());
                                media.setToken(reportParams.remark);
                                media.setServer(reportParams.sign);
                                uiHandler.sendMessage(uiHandler.obtainMessage(4, count, 0));
                                media.prepare();
                                // 检测是否需要压缩
                                compress = compressor.needsCompress(media.filePath);
                                // Compression is capped at 3,000,000 bytes and 1600 by 1600. The
                                // compressed output path is used only when compress() returns 1;
                                // otherwise the item uploads uncompressed.
                                if (compress) {
                                    compressor.setMaxBytes(3000000);
                                    compressor.setMaxSize(1600, 1600);
                                    if (compressor.compress() == 1) {
                                        media.setCompressedPath(compressor.getOutputPath());
                                    }//if
                                }//if
                                uiHandler.sendMessage(uiHandler.obtainMessage(4, count, 30));
                                // 同步上传
                                Task targetTask = RequestHelper.requestWithHandler((ParamsBase) media, (Handler) null);
                                if (reportState != 1 || params != startTime) {
                                    return;
                                }//if
                                if (!(Boolean) targetTask.getTag()) {
                                    uiHandler.sendMessage(uiHandler.obtainMessage(1, targetTask.getKey().toString()));
                                    return;
                                }//if
                                // The compressed file is cleared only after a successful upload,
                                // since a failure returns above first.
                                if (media.isCompressed()) {
                                    compressor.clearOutput();
                                }//if
                                uiHandler.sendMessage(uiHandler.obtainMessage(4, count, 100));
                            } else {
                                uiHandler.sendMessage(uiHandler.obtainMessage(4, count, 100));
                            }
                            // A JSON error is logged and only that item's URL is left out; the
                            // loop goes on.
                            JSONObject json = new JSONObject();
                            try {
                                json.put("url", media.getUrl());
                                images.add(json);
                            } catch (JSONException e) {
                                AppLogs.logException(e);
                            }//try
                        }//for

                        // Example label: [{"url":"a"},{"url":"b"}] for two uploaded images.
                        reportParams.setLabel(images.toString());
                    } catch (Exception e) {
                        // Any exception in the image loop ends with a generic failure message,
                        // unless the run was cancelled or superseded.
                        if (reportState == 1 && params == startTime) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1, ResUtils.getString(2131690812)));
                        }//if
                        return;
                    }//try
                }//if

                if (reportState == 1 && params == startTime) {
                    // This second sync sends the report; its tag chooses success message 2 or
                    // failure message 1.
                    prepareTask = ClientConfigLoader.syncByType(reportParams, 1);
                    if (reportState == 1 && params == startTime) {
                        if ((Boolean) prepareTask.getTag()) {
                            uiHandler.sendMessage(uiHandler.obtainMessage(2, prepareTask.getKey().toString()));
                        } else {
                            uiHandler.sendMessage(uiHandler.obtainMessage(1, prepareTask.getKey().toString()));
                        }//if
                    }//if
                }//if
            }//if
        }//method
    };

    /**
     * 当容器包含着不合法输入时将返回false
     */
    boolean initContainer() {
        // The first failing check wins and shows a single tip; later checks are then skipped.
        boolean isValid = true;

        // Level 0, the starting value or the first list entry, counts as no reason chosen.
        if (this.reportParams.getLevel() < 1) {
            // 必须选择举报原因
            isValid = false;
            Dialogs.showTipDialog(getApplicationContext(), getResources().getString(2131690811));
        } else if (this.reportParams.getLevel() == 1 && (this.titleInput.getText().toString().trim().equals("") || this.titleInput.getText().toString().trim() == null)) {
            isValid = false;
            Dialogs.showTipDialog(getApplicationContext(), getResources().getString(2131690809));
            this.titleInput.requestFocus();
        } else if (this.contentInput.getText().toString().trim() != null && !this.contentInput.getText().toString().trim().equals("") && !CheckUtils.isValidInput(this.contentInput.getText().toString().trim())) {
            isValid = false;
            Dialogs.showTip(getApplicationContext(), 2131691402);
            this.contentInput.requestFocus();
        } else if (this.reportParams.getLevel() > 1 && StringUtils.isEmptyOrBlank(titleInput.getText().toString().trim())) {
            if (this.selectedImages != null && this.selectedImages.size() <= 0) {
                isValid = false;
                Dialogs.showTipDialog(getApplicationContext(), getResources().getString(2131690809));
                this.titleInput.requestFocus();
            }//if
        }//if
        return isValid;
    }

    private void showReasonDialog(View view) {
        if (this.reasonList.size() <= 0) {
            return;
        }//if
        ArrayList<TipDialogInfo> list = new ArrayList<TipDialogInfo>(this.reasonList.size() + 1);
        // Each option's id is its list index, so the picked index becomes the report level
        // directly.
        for (int i = 0; i < this.reasonList.size(); i++) {
            list.add(new TipDialogInfo(i, this.reasonList.get(i)));
        }//for

        PickDialog dialog = new PickDialog(this);
        dialog.setItemsWithOption(list, false);
        dialog.setOnPickListener(new PickDialog.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, int option, PickDialog picker, Object tag) {
                TipDialogInfo info = picker.findItemById(option);
                if (info != null) {
                    // Text and level change only when the picked id matches an item; the arrow is
                    // restored either way.
                    reasonText.setText(info.text);
                    reportParams.setLevel(option);
                }//if
                reasonArrow.setImageResource(2131230989);

            }//method
        });
        // Dismissing without a pick still restores the arrow image.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                reasonArrow.setImageResource(2131230989);
            }
        });
        dialog.showBelow(view);
    }

    // 创建添加图片的最终元素
    private RelativeLayout createImageItem(String picturePath) {
        this.imageCount += 1;
        // Each item copies the add button's width and height, with a 20-pixel left margin. The
        // same params are used for the container and the image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.addImageButton.getLayoutParams().width, this.addImageButton.getLayoutParams().height);
        params.setMargins(20, 0, 0, 0);

        final RelativeLayout container = new RelativeLayout(getApplicationContext());
        container.setId(nextViewId);
        container.setLayoutParams(params);
        ImageView imageView = new ImageView(getApplicationContext());
        // set image display mode
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(params);
        container.addView(imageView, params);

        // 设置删除用的小×
        int deleteIconMargin = ScreenUtils.scale(5);
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView deleteImage = new ImageView(getApplicationContext());
        deleteParams.topMargin = deleteIconMargin;
        deleteParams.rightMargin = deleteIconMargin;
        deleteImage.setImageResource(2131231276);
        deleteImage.setLayoutParams(deleteParams);

        // The file path tag links the icon to its entry in selectedImages for deletion.
        deleteImage.setTag(picturePath);
        container.addView(deleteImage);

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 删除selectedImages中的图片地址
                for (int i = 0; i < selectedImages.size(); i++) {
                    // Only the first entry with a matching path is removed. The session is left
                    // unchanged here; pickImages later passes the shrunk list to pruneSelection.
                    if (view.getTag().equals((selectedImages.get(i)).filePath)) {
                        selectedImages.remove(i);
                        break;
                    }//if
                }//for
                imageContainer.removeView(container);
                imageCount -= 1;
            }//method
        });
        // Sizes of 0 and 0 are passed to the loader for the thumbnail.
        ImageLoadHelper.loadSizedObject(getApplicationContext(), imageView, (Object) picturePath, 0, 0);
        return container;
    }// method

}//class
