/*
 * Runs one publish at a time for a text post with optional media. publishMedia marks the
 * controller running, shows a progress dialog and starts a TaskQueue whose consumer, workCallback,
 * runs the whole sequence: fetch an upload token when there is media, compress and upload each
 * item, write their URLs into the shared params, then submit params through the endpoint chosen by
 * mode. Progress and results go to uiHandler as messages 1 to 4, which update the dialog, clear
 * the running state and notify the listener with 999003, 999004 or 999005. publishState and
 * startTime are checked after each blocking step, so a reset or a newer publish makes an older run
 * stop without posting anything.
 */
package com.torleto.client.ui.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import app.core.AppContext;
import app.callback.ResultCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.callback.TripleCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.cache.LocalCacheHub;
import com.torleto.client.cache.SecondaryCacheHub;
import com.torleto.client.cache.TertiaryCacheHub;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.entity.media.ServerToken;
import com.torleto.client.model.param.BaseParams;
import com.torleto.client.model.param.MediaTypeParams;
import com.torleto.client.api.DataLoader;
import com.torleto.client.api.DataService;
import com.torleto.client.api.RemoteDataLoader;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.RewardApi;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class PublishController {
    /**
     * Token from the first request of a media publish; it is kept after a failure so a retry
     * reuses it, and cleared only on success (message 2) or when setReplyTarget changes the reply
     * target.
     */
    ServerToken uploadResult = null;
    /**
     * Created lazily by getParams and returned to callers; the worker writes state and kind into
     * this same object before each request.
     */
    BaseParams params = null;
    TripleCallback listener = null;

    /**
     * 1 while a publish is active, 0 after reset, failure or success; the worker stops at its next
     * check once it is no longer 1.
     */
    private int publishState = 0;
    /**
     * Stamp of the latest publishMedia call; a worker that copied an older stamp stops at its next
     * check, so a run left over after reset and a new publish cannot post results.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Selects the endpoint in buildTask, the cache and event in onPublished, and whether getParams
     * builds MediaTypeParams (mode 3).
     */
    public int mode = 0;
    /**
     * Read only when getParams first builds params in mode 3: 1 photo, 2 video, 3 sound, any other
     * value sets no media type; it must be set before that first call.
     */
    private int paramType = 0;
    /**
     * Guards publishMedia against overlapping runs; cleared by reset and by messages 1 and 2.
     */
    boolean running = false;

    LoadingDialog progressDialog = null;
    SelectDialog2 cancelConfirmDialog = null;

    /**
     * Built once in showProgress and reused for every later publish.
     */
    DialogInterface.OnCancelListener cancelListener = null;
    FaceImageGetter faceData = null;

    LinkTagHandler textTagHelper = null;
    /**
     * Replaced by each publishMedia call and cleared only on success, so after a failure its items
     * keep their uploaded state for a retry.
     */
    private ArrayList<MediaSettings> mediaList = null;

    Context context;

    public PublishController(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * Consumer for the TaskQueue; it runs the requests and uploads one after another within a
     * single call and reports back only through uiHandler messages.
     */
    private TaskListener workCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Returns at once for tasks flagged fromHandler; the publish runs only for other
            // deliveries.
            if (task.fromHandler) return;

            // re-checked after each blocking step: the publish may have been reset or restarted meanwhile
            long time = startTime;
            // Counts media to upload; autoPlay items are never uploaded. A single item counts only
            // if it is not autoPlay. With several items, a first or last autoPlay item is left out,
            // e.g. 4 items with item 0 autoPlay give 3, and 4 items with none give 4.
            int mediaCount = 0;
            if (mediaList != null && mediaList.size() > 0) {
                // Message 3 sets the dialog's maximum to the full list size, autoPlay items
                // included.
                uiHandler.sendMessage(uiHandler.obtainMessage(3, mediaList.size()));
                if (mediaList.size() == 1) {
                    if (!mediaList.get(0).autoPlay) {
                        mediaCount = 1;
                    }
                } else {
                    if (mediaList.get(0).autoPlay) {
                        mediaCount = mediaList.size() - 1;
                    } else if (mediaList.get(mediaList.size() - 1).autoPlay) {
                        mediaCount = mediaList.size() - 1;
                    } else {
                        mediaCount = mediaList.size();
                    }
                }
            }
            // With media, the first buildTask call runs with state 1 and its value is taken as the
            // ServerToken; without media, state 3 goes straight to the final submit.
            if (mediaCount > 0) {
                params.state = 1;
                if (uploadResult == null) {
                    Task result = buildTask();
                    if (publishState != 1 || time != startTime) {
                        return;
                    }

                    // The task's tag holds success as a Boolean and its key holds the message;
                    // false sends the key text as message 1, which shows it and clears the running
                    // state.
                    if (!(Boolean) result.getTag()) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                        return;
                    }
                    uploadResult = (ServerToken) result.getValue();
                }
                // kind holds the token id only until the uploads below replace it with the URL
                // array.
                params.setKind(uploadResult.id);
            } else {
                params.state = 3;
            }
            if (publishState != 1 || time != startTime) return;

            if (mediaCount > 0) {
                // State 2 marks the final submit that follows the uploads.
                params.state = 2;
                ImageCompressor helper = new ImageCompressor();
                JSONArray medias = new JSONArray();
                try {
                    // 1-based position among the non-autoPlay items, used as the progress step;
                    // e.g. items [autoPlay, a, b] report a as 1 and b as 2.
                    int index = 0;
                    for (MediaSettings media : mediaList) {
                        if (media.autoPlay) continue;

                        index++;
                        // Items that report isUploaded are not compressed or sent again and are
                        // marked 100 at once, so a retry after a partial failure resumes with the
                        // rest.
                        if (!media.isUploaded()) {
                            // Message 4 carries the step in arg1 and a percent in arg2: 0 before
                            // compression, 30 before the upload, 100 after it.
                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 0));
                            media.setServer(uploadResult.server);
                            media.setToken(uploadResult.token);
                            media.setId(uploadResult.id);
                            media.setImageType();
                            // Images are scaled to fit 1600 by 1600; only a compressor result of 1
                            // sets a compressed path, otherwise the item keeps just its original
                            // filePath.
                            if (helper.load(media.filePath)) {
                                helper.compress(1600, 1600);
                                if (helper.getResult() == 1) {
                                    media.setCompressedPath(helper.getOutputPath());
                                }
                            }

                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 30));
                            // The upload runs synchronously with no handler, and its result uses
                            // the same tag and key convention as buildTask.
                            Task result = RequestHelper.requestWithHandler(media, (Handler) null);
                            if (media.isCompressed()) {
                                helper.release();
                            }
                            // The upload may take long, so the publish is checked again before
                            // anything is reported.
                            if (publishState != 1 || time != startTime) {
                                return;
                            }

                            if (!(Boolean) result.getTag()) {
                                uiHandler.sendMessage(uiHandler.obtainMessage(1, result.getKey().toString()));
                                return;
                            }
                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 100));
                        } else {
                            uiHandler.sendMessage(uiHandler.obtainMessage(4, index, 100));
                        }
                        // Each item adds {"url": ...} in list order; the array goes out as kind.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("url", media.getUrl());
                            medias.add(object);
                        } catch (JSONException e) {
                            AppLogs.logException(e);
                        }
                    }
                    params.setKind(medias.toString());
                } catch (Exception e) {
                    // Any exception during preparation or upload ends this attempt. The message
                    // goes out only if this publish is still current, via what 1, which reports
                    // it as a failure.
                    if (publishState == 1 && time == startTime) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(1,
                            ResUtils.getString(R.string.info_contribute_upload_failed)));
                    }
                    return;
                }
            }

            if (publishState != 1 || time != startTime) return;

            // Final submit of params with state 2 after uploads or 3 without media.
            Task submitResult = buildTask();
            if (publishState != 1 || time != startTime) return;

            // onPublished runs here, on the worker's thread, before message 2; the result key
            // becomes the dialog title, or the default success text when it is null.
            if ((Boolean) submitResult.getTag()) {
                onPublished();
                uiHandler.sendMessage(uiHandler.obtainMessage(2, submitResult.getKey()));
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(1, submitResult.getKey().toString()));
            }
        }
    };


    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the controller; 1 is failure, 2 success, 3 progress maximum, 4 a progress step,
     * 5 and 6 show fixed tips.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Failure clears publishState and running but keeps uploadResult and mediaList, so
                // a retry can reuse the token and skip items already uploaded; the listener gets
                // 999004.
                case 1: {
                    if (cancelConfirmDialog != null) {
                        cancelConfirmDialog.cancelDialog(false);
                    }

                    progressDialog.cancel();
                    Dialogs.showTipDialog(context, msg.obj.toString());
                    publishState = 0;
                    running = false;
                    if (listener != null) {
                        listener.onTriple(999004, null, null, null);
                    }
                    break;
                }
                // Success also drops the token and the media list, so the next publish starts
                // fresh; the listener gets 999003.
                case 2: {
                    if (cancelConfirmDialog != null) {
                        cancelConfirmDialog.cancelDialog(false);
                    }
                    if (msg.obj != null) {
                        progressDialog.setTitle(msg.obj.toString());
                    } else {
                        progressDialog.setTitle(context.getResources().getString(R.string.info_contribute_succeed));
                    }

                    progressDialog.showResult(new ResultCallback() {
                        @Override
                        public void onResult(boolean success, Object result) {
                            progressDialog.cancel();
                        }
                    });
                    uploadResult = null;
                    publishState = 0;
                    running = false;
                    mediaList = null;
                    if (listener != null) {
                        listener.onTriple(999003, null, null, null);
                    }
                    break;
                }
                case 3: {
                    progressDialog.setMaxProgress((Integer) msg.obj);
                    break;
                }
                // The same step and percent are forwarded to the listener under code 999005.
                case 4: {
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    if (listener != null) {
                        listener.onTriple(999005, msg.arg1, msg.arg2, null);
                    }
                    break;
                }
                case 5: {
                    Dialogs.showTipDialog(context, context.getResources().getString(R.string.info_publish_overload));
                    break;
                }
                case 6: {
                    Dialogs.showTipDialog(context, context.getResources().getString(R.string.info_too_big_vedio));
                    break;
                }
            }
            // Calling super afterwards keeps the normal Handler dispatch for any callback or
            // handleMessage.
            super.dispatchMessage(msg);
        }
    };

    /**
     * Each of modes 1 to 4 uses its own endpoint with the same params object; any other mode
     * returns null.
     */
    private Task buildTask() {
        Task task = null;

        switch (mode) {
            case 1: {
                task = DataLoader.fetchItemStatus(params);
                break;
            }
            case 2: {
                task = DataService.loadStatusInfo(params);
                break;
            }
            case 3: {
                task = RewardApi.getDetailResult(params);
                break;
            }
            case 4: {
                task = RemoteDataLoader.fetchDetail(params);
                break;
            }
        }
        return task;
    }

    /**
     * Reuses one LoadingDialog across publishes; mode 3 is set when media is present and mode 0
     * otherwise, and the title and progress are reset before showing.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
        }

        if (mediaList != null && mediaList.size() > 0) {
            progressDialog.setMode(3);
        } else {
            progressDialog.setMode(0);
        }

        if (cancelListener == null) {
            cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // While no result is showing, a cancel asks the user to confirm quitting; ok
                    // calls reset so the worker stops at its next check and then cancels the
                    // dialog.
                    if (!progressDialog.isShowingResult()) {
                        if (cancelConfirmDialog == null) {
                            cancelConfirmDialog = new SelectDialog2(context);
                            cancelConfirmDialog.setBodyTextRes(R.string.quit_contribute_confirm);
                            cancelConfirmDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                                @Override
                                public void onPick(DialogPick pick, SelectDialog2 host, Object data, Object result) {
                                    if (pick == DialogPick.ok) {
                                        reset();
                                        progressDialog.cancel();
                                    }
                                }
                            });
                        }
                        cancelConfirmDialog.show();
                    } else {
                        progressDialog.cancel();
                    }
                }
            };
        }

        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(R.string.info_contribute);
        progressDialog.show();
    }

    /**
     * Builds params once; later changes to mode or paramType do not affect an object that already
     * exists.
     */
    public BaseParams getParams() {
        if (params == null) {
            if (mode == 3) {
                MediaTypeParams params2 = new MediaTypeParams();
                switch (paramType) {
                    case 1: {
                        params2.setPhoto();
                        break;
                    }
                    case 2: {
                        params2.setVideo();
                        break;
                    }
                    case 3: {
                        params2.setSound();
                        break;
                    }
                }
                params = params2;
            } else {
                params = new BaseParams();
            }
        }
        return params;
    }

    /**
     * Text-only publish; it takes the same monitor as publishMedia, so both share the running
     * guard.
     */
    public synchronized boolean publish() {
        return publishMedia(null);
    }

    /**
     * For the current mode, marks the cache entry keyed by params' send time as true, raises its
     * stored count by one only when it is already positive (e.g. 2 becomes 3, while 0 stays 0),
     * and posts that mode's event.
     */
    void onPublished() {
        switch (mode) {
            case 1: {
                TertiaryCacheHub.getSecondaryItemCache().setBoolValue(params.getSendTime(), true);
                int num = TertiaryCacheHub.getSecondaryItemCache().getAltValue(params.getSendTime(), 0);
                if (num > 0) {
                    TertiaryCacheHub.getSecondaryItemCache().setIntValue(params.getSendTime(), num + 1, false);
                }

                Intent intent = new Intent();
                intent.putExtra("nofince", 168);
                EventBus.getInstance().post(171, intent);
                break;
            }
            case 2: {
                LocalCacheHub.getItemCache().setBoolValue(params.getSendTime(), true);
                int num = LocalCacheHub.getItemCache().getAltValue(params.getSendTime(), 0);
                if (num > 0) {
                    LocalCacheHub.getItemCache().setIntValue(params.getSendTime(), num + 1, false);
                }

                Intent intent = new Intent();
                intent.putExtra("nofince", 169);
                EventBus.getInstance().post(173, intent);
                break;
            }
            case 3:
            case 4: {
                SecondaryCacheHub.getPrimaryItemCache().setBoolValue(params.getSendTime(), true);
                int num = SecondaryCacheHub.getPrimaryItemCache().getAltValue(params.getSendTime(), 0);
                if (num > 0) {
                    SecondaryCacheHub.getPrimaryItemCache().setIntValue(params.getSendTime(), num + 1, false);
                }

                Intent intent = new Intent();
                intent.putExtra("nofince", 169);
                EventBus.getInstance().post(189, intent);
                break;
            }
        }
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    /**
     * Stops the current run at its next check without posting a message, so the listener is not
     * notified; uploadResult and mediaList are left in place.
     */
    public void reset() {
        publishState = 0;
        running = false;
    }

    public void setListener(TripleCallback listener) {
        this.listener = listener;
    }

    public void setReplyTarget(EditText editText, long replyTarget, String name) {
        if (getParams().getEndTime() != replyTarget) {
            uploadResult = null;
        }
        getParams().setEndTime(replyTarget);
        editText.setTag(R.id.tag_reply_header, "@" + name);
        applyFaces(editText, TagNavigator.wrapLinkTag(ServerTag.private_commentParent, "@" + name));
        editText.setSelection(editText.getText().toString().length());
        editText.requestFocus();
    }

    /**
     * The face getter and tag handler are created on first use and reused for later calls.
     */
    public void applyFaces(EditText editText, String text) {
        if (faceData == null) {
            faceData = new FaceImageGetter();
        }
        if (textTagHelper == null) {
            textTagHelper = new LinkTagHandler(AppContext.getApplication());
        }
        FaceHelper.setFaceTextWithTags(null, editText, text, faceData, textTagHelper);
    }

    public String getTextContent(EditText editText) {
        if (params != null && params.getEndTime() > 0) {
            String content = FaceHelper.toFaceText(editText.getText());
            Object replyHeader = editText.getTag(R.id.tag_reply_header);
            if (replyHeader != null && content.indexOf(replyHeader.toString()) == 0) {
                return content.substring(replyHeader.toString().length());
            }
            return content;
        }
        return FaceHelper.toFaceText(editText.getText());
    }

    /**
     * Returns false without side effects while a publish is running; mediaList is set before
     * showProgress because the dialog mode depends on it, and each call starts a new TaskQueue
     * with a fresh startTime.
     */
    public synchronized boolean publishMedia(ArrayList<MediaSettings> mediaSettings) {
        boolean success = false;
        if (!running) {
            running = true;
            mediaList = mediaSettings;
            publishState = 1;
            startTime = System.currentTimeMillis();
            showProgress();
            TaskQueue queue = new TaskQueue();
            queue.setConsumer(workCallback);
            queue.start();
            success = true;
        }

        return success;
    }
}
