/*
 * Builds a form where the user enters a nickname. The constructor inflates and looks up the views,
 * prefills them from the launching intent, and then wires the submit button, in that order. On
 * first entry a JSON "obj" extra is parsed into the host activity's shared registerInfo; a
 * non-empty mobile value from it is shown in the input and the field is locked. Submit runs
 * validateNickname, which shows the first failing rule in a dialog and refocuses the input. Only
 * on success does saveNickname copy the text into registerInfo.mobile and ask the activity for
 * step 1.
 */
package com.torleto.client.ui.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.json.CheckUtils;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.tools.TextTagContext.LinkTagHandler;
import com.torleto.client.tools.face.FaceHelper;
import com.torleto.client.tools.face.FaceImageGetter;
import com.torleto.client.tools.face.FaceType;
import com.torleto.client.ui.activity.UiRegisiterGroup;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.TextChecks;
import com.torleto.platform.tools.ResUtils;

public class RegisterNicknamePage extends DialogBaseController {
    private TextView submitButton;

    private EditText nicknameInput;
    private TextView hintText;

    public RegisterNicknamePage(UiRegisiterGroup context) {
        super(context);

        // initViews must run first: loadNickname writes into nicknameInput and hintText, and
        // bindListeners attaches to submitButton, and all of these are null until the layout is
        // inflated and looked up.
        initViews();
        loadNickname();
        bindListeners();

    }

    private LinkTagHandler tagContext = null;
    FaceImageGetter faceHandler = null;

    private void loadNickname() {
        // Parsing happens only while the activity has no registerInfo yet, so coming back to this
        // page keeps the existing object instead of overwriting it from the intent.
        if (getActivity().registerInfo ==null && !StringUtils.isEmpty(getIntent().getStringExtra("obj"))){
            getActivity().registerInfo = JsonUtils.fromJson(getIntent().getStringExtra("obj"),OpenAppParam.class);
            if (!StringUtils.isEmpty(getActivity().registerInfo.mobile)){
                nicknameInput.setText(getActivity().registerInfo.mobile);
                nicknameInput.setEnabled(false);
            }
        }

        // The hint is rebuilt on every call, with its tags rendered through a LinkTagHandler and
        // its face images through the shared handler.
        tagContext = new LinkTagHandler(getContext());
        FaceHelper.setFaceTextWithTags(null, hintText,
                ResUtils.getString(R.string.ui_user_register_nickname_hit), getFaceHandler(FaceType.DefaultFace), tagContext);
    }

    /**
     * Creates the FaceImageGetter once and returns the same instance afterwards; the 25 by 25
     * large size is applied again on every call.
     */
    FaceImageGetter getFaceHandler(FaceType type) {
        if (faceHandler == null) {
            faceHandler = new FaceImageGetter(false);
        }
        faceHandler.setLargeSize(25, 25);
        return faceHandler;
    }

    private void initViews() {
        inflateLayout(R.layout.activity_register_page3);

        nicknameInput = (EditText) findView(R.id.nicknameInput);
        submitButton = (TextView) findView(R.id.codeSendButton);
        hintText = (TextView) findView(R.id.hintText);

    }

    private void bindListeners() {
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.codeSendButton) {
                    if (validateNickname())
                        saveNickname();
                }
            }
        };
        submitButton.setOnClickListener(l);
    }

    private void saveNickname() {
        getActivity().registerInfo.mobile = nicknameInput.getText().toString();
        getActivity().goToStep(1);
    }

    @Override
    public void create() {
        super.create();
    }

    /**
     * Checks run in a fixed order and stop at the first failure: blank, illegal characters,
     * ResUtils.toBoolean returning true, fewer than two characters, then sensitive words. Each
     * failure shows its own message and puts focus back on the input.
     */
    boolean validateNickname() {
        String nickname = nicknameInput.getText().toString().trim();

        // While the text begins with the literal, its first character is dropped and whitespace is
        // trimmed again; the loop repeats, so stacked copies separated by spaces are all removed,
        // and the next loop does the same at the end.
        while (nickname.startsWith("​"))
            nickname = nickname.substring(1, nickname.length()).trim();
        while (nickname.endsWith("​"))
            nickname = nickname.substring(0, nickname.length() - 1).trim();
        if (!StringUtils.isEmpty(nickname)) {
            if (CheckUtils.containsIllegalChar(nickname)) {
                Dialogs.showMessage(getActivity(), R.string.ui_regGroup_nick_has_invalid);
                nicknameInput.requestFocus();
                return false;
            }
            if (ResUtils.toBoolean(nickname)) {
                Dialogs.showMessage(getActivity(), R.string.ui_regGroup_nick_is_invalid);
                nicknameInput.requestFocus();
                return false;
            }
            // Length is counted on the cleaned text, so a single letter padded with spaces and the
            // stripped literal still fails.
            if (nickname.length() < 2) {
                Dialogs.showMessage(getActivity(), R.string.ui_regGroup_nick_length_invalid);
                nicknameInput.requestFocus();
                return false;
            }
            if (TextChecks.containsSensitiveWord(nickname)) {
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.ui_sensitive_detect_here_is_sensitive_word));
                nicknameInput.requestFocus();
                return false;
            }

            // The cleaned text is written back because saveNickname reads the field again, not
            // this local variable.
            nicknameInput.setText(nickname);
            return true;
        } else {
            Dialogs.showMessage(getActivity(), R.string.ui_user_register_nickname_blank);
            nicknameInput.requestFocus();
            return false;
        }

    }

    @Override
    public void init(Object obj) {
    }

    @Override
    public UiRegisiterGroup getActivity() {
        return (UiRegisiterGroup) super.getActivity();
    }

}
