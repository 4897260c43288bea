/*
 * Shows a dialog that cannot be cancelled, whose content text comes from a string resource with
 * tags and face images, and which has two buttons. The positive button calls
 * AppPreferences.setAgreeUse(1), passes code 1 to the optional listener and closes the dialog; the
 * negative button finishes every activity through ActivityStackBase and exits the app. The layout
 * is inflated and wired in the constructor, and onCreate attaches it at four fifths of the screen
 * width.
 */
package com.torleto.client.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.uiBase.ScreenUtils;
import com.torleto.platform.tools.ResUtils;
import app.callback.CodeCallback;

/**
 * 表情框
 */
public class FaceDialog extends BaseDialog {

    private RelativeLayout rootView = null;
    private TextView contentText;
    private TextView positiveText;
    private TextView negativeText;
    private LinkTagHandler textTagState = null;
    FaceImageGetter faceDrawable = null;
    private CodeCallback listener;

    public FaceDialog(Context context) {
        super(context);
        rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.viewwidget_facedialog, null);
        contentText = rootView.findViewById(R.id.widgetdialog_face_content);
        positiveText = rootView.findViewById(R.id.widgetdialog_face_positive);
        negativeText = rootView.findViewById(R.id.widgetdialog_face_negative);

        initText();
        bindClicks();
    }

    /**
     * 初始化文字
     */
    private void initText() {
        textTagState = new LinkTagHandler(getContext());
        // The tag handler is kept in textTagState, and face images come from the shared getter
        // sized 25 by 25.
        FaceHelper.setFaceTextWithTags(null, contentText, ResUtils.getString(R.string.video_privacy_tips), getFaceDrawable(FaceType.DefaultFace), textTagState);
    }

    /**
     * 绑定事件
     */
    private void bindClicks() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.widgetdialog_face_positive:
                        // The preference is written before the listener runs, so the listener can
                        // already read the new value.
                        AppPreferences.setAgreeUse(1);
                        if (FaceDialog.this.listener != null) {
                            FaceDialog.this.listener.onCode(1, null);
                        }
                        cancel();
                        break;
                    case R.id.widgetdialog_face_negative:
                        // Activities are finished before exitApp is called; the dialog itself is
                        // not cancelled on this path.
                        ActivityStackBase.getInstance().finishAll(true);
                        AppManager.ClientAlarms.exitApp();
                        break;
                }
            }
        };

        // 绑定监听
        positiveText.setOnClickListener(listener);
        negativeText.setOnClickListener(listener);
    }

    /**
     * 获取对话框宽度, 屏幕宽的 4/5
     */
    int getDialogWidth() {
        // Integer division, for example a width of 1080 gives 1080 - 216 = 864.
        int start = ScreenUtils.screenWidth;
        int end = start - (start / 5);
        return end;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is fixed from the screen width at creation, and the height wraps the content.
        super.setContentView(rootView, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // Outside touches and back presses cannot close it, so the dialog ends only through a
        // button.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        super.show();
    }

    public void setListener(CodeCallback listener) {
        this.listener = listener;
    }

    FaceImageGetter getFaceDrawable(FaceType faceType) {
        if (faceDrawable == null) {
            faceDrawable = new FaceImageGetter(false);
        }
        // One getter is created lazily and reused, and its size is set again to 25 by 25 on every
        // call.
        faceDrawable.setLargeSize(25, 25);
        return faceDrawable;
    }
}
