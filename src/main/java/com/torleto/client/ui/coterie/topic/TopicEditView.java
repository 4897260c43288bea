/*
 * Lets a logged-in user write a post with a title, a body and one required cropped image under a
 * chosen topic, and submits it in stages while a progress dialog is shown. The submit click
 * validates the form, checks the network and the text, then starts a TaskQueue whose consumer
 * saves the text record, compresses and uploads the image, and saves the record again as the final
 * commit. The worker reports back through messageHandler messages and rereads the shared state
 * field between stages. A cancel confirmed in the progress dialog or on back press therefore stops
 * the worker at its next check. The picked image and the chosen topic arrive through
 * onActivityResult.
 */
package com.torleto.client.ui.coterie.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.api.DataService;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.entity.media.MediaAttachment;
import com.torleto.client.model.param.CountParams;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

public class TopicEditView extends DialogBaseController {
    /**
     * Created lazily by showProgressDialog and reused by every later submit, so its cancel
     * listener is attached only once.
     */
    private LoadingDialog progressDialog = null;
    private SelectDialog2 confirmDialog = null;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView submitButton;
    /**
     * Holds -1 when the intent carried no topic. validateInput refuses any negative value, so the
     * topic must come from the intent or from the selector result.
     */
    private long topicId;
    private RelativeLayout topicSelectLayout;
    private TextView topicNameView;
    private RelativeLayout imagePickLayout;
    private ImageView imagePreview;
    /**
     * Created by pickImage. onActivityResult and the compression step both read its selection and
     * crop size, so they rely on an image having been picked first.
     */
    ImageSelectSession imageSession;
    /**
     * Stays empty until an image is picked, and validateInput refuses to submit while it is empty.
     */
    String imagePath = "";
    public TopicEditView(BaseActivity activity) {
        super(activity);
    }

    /**
     * Carries the record through both saves and the upload. It is created only once, so fields set
     * by an earlier attempt are still on it when the user retries.
     */
    CountParams topicParam=new CountParams();
    /**
     * Holds 0 when idle or cancelled, 1 while submitting and 2 when leaving the page. The worker
     * compares it with 1 between stages, and the cancel confirmations set it back to 0.
     */
    private int state =0;
    /**
     * Stops submit from starting a second queue. The handler clears it on failure or success, and
     * so does the exit confirmation.
     */
    private boolean submitting=false;
    // Runs the submit steps: save the text, upload the image, then commit the record
    private TaskListener submitCallback =new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if(!task.fromHandler) {

                // The first save runs only while topicParam is not yet valid, so a retry after a
                // later stage failed skips it and goes straight to the upload. If the save's tag
                // is false, the run ends and the tag's key text is shown as the error.
                if (!topicParam.isValid()) {
                    topicParam.setAge(1);
                    topicParam.setUserId(topicId);
                    topicParam.setNickname(titleEdit.getEditableText().toString());
                    topicParam.setAvatar(contentEdit.getEditableText().toString());
                    Task saveResult = DataService.saveRecord(topicParam);
                    if (saveResult.getTag() != null && saveResult.getTag().equals(false)) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1, saveResult.getKey().toString()));
                        submitButton.setEnabled(true);
                        return;
                    }
                }

                // Message 3 passes arg1 0 and arg2 10 unchanged to setProgress; the later stages
                // send 0 and 40, then 1 and 100.
                messageHandler.sendMessage(messageHandler.obtainMessage(3, 0, 10));
                // If a cancel was confirmed during the save, state is now 0 and the run stops
                // here, before the upload.
                if(state!=1){
                    submitButton.setEnabled(true);
                    return;
                }

                if (!topicParam.isExpired()) {
                    topicParam.setFilePath(imagePath);
                    topicParam.prepare();
                    ImageCompressor compressor = new ImageCompressor();
                    // Shrinks the image to the crop box chosen at pick time. Only a result code of
                    // 1 makes the compressed output the upload source; otherwise the original path
                    // is kept.
                    if (compressor.open(topicParam.filePath)) {
                        compressor.compress(imageSession.getCropWidth(), imageSession.getCropHeight());
                        if(compressor.getResultCode()==1)
                            topicParam.setLocalPath(compressor.getOutput());
                    }
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, 0, 40));
                    // The request is sent with no handler and its result is read on the next
                    // lines, so this thread continues only once the result is returned.
                    Task requestResult = RequestHelper.requestWithHandler((ParamsBase) topicParam, (Handler) null);
                    // Whether the compressor is released depends on topicParam's hasLocalPath
                    // flag.
                    if (topicParam.hasLocalPath)
                        compressor.release();
                    // The tag is unboxed directly, so the upload result must carry a Boolean tag.
                    // A failed upload shows its key text and ends the run.
                    boolean uploadResult = (Boolean) requestResult.getTag();
                    if (!uploadResult) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(1, requestResult.getKey().toString()));
                        return;
                    }
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, 1, 100));
                }

                if(state!=1){
                    submitButton.setEnabled(true);
                    return;
                }

                // Age 2 marks this second save, made after the upload, as the commit of the same
                // record.
                topicParam.setAge(2);
                Task submitResult = DataService.saveRecord(topicParam);
                if(state!=1){
                    submitButton.setEnabled(true);
                    return;
                }
                // A null tag ends the run without posting any message.
                if(submitResult.getTag()==null)
                    return;
                // A false tag posts message 1, which shows the error tip; a true tag posts message
                // 2, which announces the new post and closes the page.
                if (submitResult.getTag().equals(false)) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(1, submitResult.getKey().toString()));
                } else if (submitResult.getTag().equals(true)) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(2, submitResult.getKey().toString()));
                }
            }
        }
    };


    // 1: failure, 2: success, 3: progress update
    Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    submitting=false;
                    progressDialog.cancel();
                    submitButton.setEnabled(true);
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    break;
                case 2:
                    submitting=false;
                    progressDialog.cancel();
                    Intent intent = new Intent();
                    // Posts event 184 on the global bus with an intent whose "nofince" extra is
                    // 181, then lets the tip stay up for 1800 ms before the page finishes.
                    intent.putExtra("nofince", 181);
                    EventBus.getInstance().post(184, intent);
                    Dialogs.showTipDialog(getActivity(), msg.obj.toString());
                    getActivity().finishAfterDelay(1800L);
                    break;
                case 3:
                    progressDialog.setProgress(msg.arg1, msg.arg2);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };
    /**
     * The submitting flag makes a double tap do nothing. State 1 is set before the queue starts,
     * so the worker's first check sees an active submit.
     */
    private void submit() {
        if(submitting)
            return;
        submitting=true;
        state=1;
        showProgressDialog();
        TaskQueue taskQueue=new TaskQueue();
        taskQueue.setConsumer(submitCallback);
        taskQueue.start();
    }

    private void readIntent(){
        Intent intent = getIntent();
        // The topic id is read under an empty key with -1 as the default. The name is shown only
        // when an id was found and the name is not empty.
        this.topicId = intent.getLongExtra("", -1);
        if (topicId != -1) {
            String name = intent.getStringExtra("name");
            if (!StringUtils.isEmpty(name)) {
                topicNameView.setText(name);
            }
        }
    }

    private void initViews() {
        inflateLayout(R.layout.topic_hx_edit);

        ImageView pickIcon = (ImageView) findView(2131297485);
        imagePreview = (ImageView) findView(R.id.imagePreview);
        imagePickLayout = (RelativeLayout) findView(R.id.imagePickLayout);
        titleEdit = (EditText) findView(R.id.titleEdit);
        contentEdit = (EditText) findView(R.id.contentEdit);
        submitButton = (TextView) findView(R.id.submitBtn);
        topicSelectLayout = (RelativeLayout) findView(R.id.topicSelectLayout);
        topicNameView = (TextView) findView(R.id.topicName);
    }


    private void bindListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.backBtn:
                        getActivity().finish();
                        break;
                    case R.id.topicSelectLayout:
                        // Opens the topic selector with the current id; its answer returns as
                        // request 183.
                        ActivityNavigator.getInstance().startForResult(ViewType.VTopicItemSelect, getActivity(),
                                IntentFactory.intentIdName(topicId, null), 183);
                        break;
                    case R.id.imagePickLayout:
                        pickImage();
                        break;
                    // The checks run in order: form fields, network, then body text and title
                    // text. The button is disabled only after all of them pass, and the worker or
                    // the handler enables it again.
                    case R.id.submitBtn:
                        if (!validateInput())
                            return;

                        if(!NetworkUtils.isAvailable()){
                            DialogUtils.showWirelessDialog(getActivity());
                            return;
                        }

                        if(TextChecks.isInvalidText(contentEdit.getText().toString())){
                            Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.topic_hx_titleAndContentTip));
                            return;
                        }

                        if(TextChecks.isInvalidText( titleEdit.getText().toString())){
                            Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.topic_hx_titleAndContentTip));
                            return;
                        }
                        submitButton.setEnabled(false);
                        submit();
                        break;
                    default:
                        break;
                }
            }
        };
        findView(R.id.backBtn).setOnClickListener(listener);
        titleEdit.setOnClickListener(listener);
        contentEdit.setOnClickListener(listener);
        imagePickLayout.setOnClickListener(listener);

        submitButton.setOnClickListener(listener);
        topicSelectLayout.setOnClickListener(listener);

    }

    private void showProgressDialog() {
        if(progressDialog==null) {
            progressDialog = new LoadingDialog(getActivity());
            progressDialog.setMode(2);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling does not stop the upload by itself; it asks for confirmation.
                    // Only OK sets state to 0, which the worker obeys at its next check, and
                    // re-enables the button.
                    if(confirmDialog==null){
                        confirmDialog=new SelectDialog2(getActivity());
                        confirmDialog.setBodyTextRes(R.string.topic_hx_submitTip);
                        SelectDialog2.OnPickListener okButton = new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick p, SelectDialog2 dialog, Object data1, Object data2) {
                                if (p == DialogPick.ok) {
                                    state=0;
                                    progressDialog.cancel();
                                    submitButton.setEnabled(true);
                                }
                            }
                        };
                        confirmDialog.setButtons(DialogType.ok_cancel, okButton);
                    }
                    confirmDialog.show();
                }
            });
        }
        // These settings are reapplied on every show, so each submit starts at zero progress under
        // the submitting title.
        progressDialog.setCancelable(false);
        progressDialog.setMode(3);
        progressDialog.setMaxProgress(1);
        progressDialog.setProgress(0, 0);
        progressDialog.setTitle(R.string.topic_hx_submiting);
        progressDialog.show();
    }



    /**
     * Each pick replaces any earlier session with a new rectangular crop session. Its key is
     * passed so the grid activity fills that session, and the result arrives as request 170.
     */
    private void pickImage() {
        imageSession= ImageSelectHelper.createRectCrop();
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        intent.putExtra("pick_instance_id", imageSession.getKey());
        getActivity().startActivityForResult(intent, 170);
    }

    /**
     * The order of the checks decides which error is shown first: topic, then title, then content,
     * then image. Title and content are trimmed, so input made only of spaces counts as empty.
     */
    private boolean validateInput() {
        String title=titleEdit.getText().toString().trim();
        String content=contentEdit.getText().toString().trim();
        if(topicId<0){
            Dialogs.showMessage(getActivity(), R.string.topic_hx_topicSelectError);
            return false;
        }

        if(title.isEmpty()){
            Dialogs.showMessage(getActivity(),R.string.topic_hx_requireTItleError);
            titleEdit.requestFocus();
            return false;
        }
        if(content.isEmpty()){
            Dialogs.showMessage(getActivity(),R.string.topic_hx_requireContentError);
            contentEdit.requestFocus();
            return false;
        }
        if(StringUtils.isEmpty(imagePath)){
            Dialogs.showMessage(getActivity(), R.string.topic_hx_imageRequiredError);
            return false;
        }
        return true;
    }

    /**
     * While a submit is active, leaving needs confirmation. OK clears submitting and sets state to
     * 0 so the worker stops at its next check, but the page stays open. Otherwise state becomes 2
     * and the activity finishes.
     */
    void exitPage(){
        if(state==1){
            SelectDialog2 dialog = getProgressDialog();
            SelectDialog2.OnPickListener okButton = new SelectDialog2.OnPickListener() {
                @Override
                public void onPick(DialogPick p, SelectDialog2 dialog, Object data1, Object data2) {
                    if (p == DialogPick.ok) {
                        submitting=false;
                        state=0;
                    }
                }
            };
            dialog.setButtons(DialogType.ok_cancel, okButton);
            dialog.setBodyTextRes(R.string.topic_hx_cancelTip);
            dialog.show();
            return;
        }
        state=2;
        getActivity().finish();
    }

    @Override
    public void init(Object param) {
        if (!UserSession.requireLogin(getActivity(), true, true, 1))
            return;
        // A stored value of -1 means no minimum level. Otherwise, if the stored level is above the
        // user's level, the user gets a tip and the activity is asked to finish.
        int level=TipsPreferences.getInt("cTopicLevel", -1);
        if (level!=-1){
            if(level>CallDataHolder.getInstance().getUserInfo(UserSession.userId).level){
                Dialogs.showTipDialog(getActivity(),  ResUtils.formatResString(R.string.topic_hx_diamondNoEnoughError));
                getActivity().finish();
            }
        }
        initViews();
        readIntent();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is consumed and routed through exitPage, so a running submit asks for confirmation
        // first.
        if((keyCode == KeyEvent.KEYCODE_BACK)) {
            exitPage();
            return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);
        // Image picks report result code 1004 instead of RESULT_OK. Only the first selected item
        // is used, and it becomes both the upload path and the preview.
        if (resultCode == 1004&&data!=null) {
            switch (requestCode) {
                case 170: {
                    if (imageSession.getSelectedCount() > 0) {
                        MediaAttachment file_info = imageSession.getSelectedItems().get(0);
                        imagePath = file_info.filePath;
                        ImageLoadHelper.loadSizedObject((Context) getActivity(), imagePreview, (Object) imagePath, 0, 0);
                    }

                    break;
                }
            }
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 183:
                    // If the selection has no id extra, topicId becomes 0, which validateInput
                    // accepts because only negative ids are refused.
                    topicId = data.getLongExtra("", 0);
                    topicNameView.setText(data.getStringExtra("content"));
                    break;
            }
        }
    }
}
