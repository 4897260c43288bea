/*
 * Runs the last registration step: a form for nickname, avatar, sex, area and city, prefilled and
 * partly locked from the activity's groupInfo. Clicks open the area picker, the city selection
 * screen or image selection, and their results come back through onActivityResult into the labels
 * and the shared OpenAppParams object registerParam. Finishing first runs validateInput, then
 * submitRegister copies the form into registerParam and starts a TaskQueue. The queue's callback
 * updates the user state, uploads the avatar and confirms, then either ends registration or shows
 * the returned message.
 */
package com.torleto.client.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.CheckUtils;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.PickerHelper;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.model.param.OpenAppParams;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.activity.util.CitySelect;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.UserSexChangeGroup;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.picker.AreaPicker;
import com.torleto.platform.libs.Media.ImageCompressor;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class ProfileCompleteFragment extends DialogBaseController {

    /**
     * Avatar picked in the image grid; created with room for one entry in openImageSelect and
     * filled by mergeSelection in onActivityResult, where only the first entry is read.
     */
    private ArrayList<MediaSettings> selectedImages;
    /**
     * 确定注册
     */
    private TextView submitButton;
    /**
     * 用户名输入
     */
    private EditText nameEdit;
    /**
     * 所在区域选择（按钮）
     */
    private RelativeLayout areaLayout;
    /**
     * 所在区域选择
     */
    private AreaPicker areaPicker;
    /**
     * 所在城市选择（按钮）
     */
    private RelativeLayout cityLayout;
    /**
     * 所在区域
     */
    private TextView areaText;
    /**
     * 所在城市
     */
    private TextView cityText;
    /**
     * 修改头像按钮
     */
    private CircleImageView avatarImage;
    /**
     * 选择性别
     */
    private UserSexChangeGroup sexGroup;
    /**
     * 头像提示气泡
     */
    private TipsBubbleLayout tipsBubble;
    /**
     * City id值路径
     */
    private ArrayList<String> cityIdPath = null;
    /**
     * 是否初始化权限
     */
    boolean permissionsRequested = false;
    /**
     * Request object built anew in populateForm and shared by every step: info holds the avatar
     * path or URL, time the chosen city id, and extra, flag and data are filled from the form in
     * submitRegister.
     */
    private OpenAppParams registerParam = null;
    /**
     * Set to 1 by submitRegister; the callback checks it between steps and stops the chain, hiding
     * the loading view, if it holds any other value.
     */
    private int submitStep = 0;
    /**
     * Serves as both consumers of the submit queue and branches on task.fromHandler: the first
     * branch runs the whole request chain, the second branch reports the outcome on screen.
     */
    private TaskListener submitCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Each early return also calls showLoading(false), so the spinner shown by the finish
            // button is always cleared when the chain stops.
            if (!task.fromHandler) {
                // 注册
                if (!registerParam.isValid()) {
                    // The same updateUserState call is used again below with count set to 2; count
                    // is the only field this code changes between the two calls.
                    registerParam.count = 1;
                    Task stateTask = UserRequests.updateUserState(registerParam);

                    // Only a Boolean false tag stops here; the task key is sent as text in message
                    // 3 to the activity's handler. A null tag lets the chain go on.
                    if (stateTask.getTag() != null && stateTask.getTag().equals(false)) {
                        getActivity().messageHandler.sendMessage(getActivity().messageHandler.obtainMessage(3, stateTask.getKey().toString()));
                        showLoading(false);
                        return;
                    }
                }

                if (submitStep != 1) {
                    showLoading(false);
                    return;
                }

                // 传头像
                if (!registerParam.isExpired()) {
                    // info holds either the file picked in onActivityResult or the avatarUrl
                    // copied from groupInfo, and becomes the upload's file path.
                    registerParam.setFilePath(registerParam.info);
                    registerParam.prepare();
                    ImageCompressor compressor = new ImageCompressor();
                    // The compressed file is used only if loading succeeds and getStatus() returns
                    // 1; otherwise no local path is set here and the request goes out with the
                    // path set above.
                    if (compressor.load(registerParam.filePath)) {
                        compressor.setMaxSize(1600, 1600);
                        if (compressor.getStatus() == 1)
                            registerParam.setLocalPath(compressor.getOutputPath());
                    }
                    Task uploadTask = RequestHelper.requestWithHandler(registerParam, null);
                    // The compressor's output is cleared only after the upload call has returned,
                    // because the request reads that local file.
                    if (registerParam.hasLocalFile()) {
                        compressor.clear();
                    }
                    if (!(Boolean) uploadTask.getTag()) {
                        showLoading(false);
                        return;
                    }
                }

                if (submitStep != 1) {
                    showLoading(false);
                    return;
                }

                // 确认
                registerParam.count = 2;
                Task confirmTask = UserRequests.updateUserState(registerParam);

                if (submitStep != 1) {
                    showLoading(false);
                    return;
                }

                // The confirming task is passed to the owner queue as its result; the branch below
                // acts on a task's Boolean tag and key.
                task.getOwnerQueue().addResult(confirmTask);
                // stop execute
                task.getOwnerQueue().cancel();
            } else {
                // success
                showLoading(false);
                // On true the login session is released and the activity closes registration;
                // otherwise the key, if any, is shown as a tip dialog.
                if (task.getTag().equals(true)) {
                    LoginSession.release();
                    getActivity().finishRegistration();
                } else {
                    if (task.getKey() != null) {
                        Dialogs.showTipDialog(getContext(), task.getKey().toString());
                    }
                }
            }
        }
    };
    private ImageSelectSession imagePicker;

    public ProfileCompleteFragment(UiNewRegisiterGroup activity) {
        super(activity);
    }

    @Override
    public void create() {
        super.create();
    }

    /**
     * Permissions are asked once per instance, one second after the first resume; the flag is set
     * right after scheduling, so later resumes skip this whatever the user answers.
     */
    @Override
    public void markResumed() {
        if (!permissionsRequested) {
            PermissionRequest request = PermissionRequest.create(getActivity());
            request.withStorageMessage();
            request.withCameraMessage();
            request.withPhoneStateMessage();
            request.requestAfter(1000L);
            permissionsRequested = true;
        }
    }

    /**
     * Returns false at the first failing rule after showing its message, checked in this order:
     * nickname, avatar, sex, area, city. Only the nickname checks move focus back to the name
     * field.
     */
    public boolean validateInput() {
        String name = nameEdit.getText().toString().trim();
        while (name.startsWith("\u00A0")) {
            name = name.substring(1, name.length()).trim();
        }
        while (name.endsWith("\u00A0")) {
            name = name.substring(0, name.length() - 1).trim();
        }
        if (!StringUtils.isEmpty(name)) {
            if (CheckUtils.containsIllegal(name)) {
                Dialogs.showMessage(getActivity(), R.string.profile_incorrect_nick);
                nameEdit.requestFocus();
                return false;
            }
            // The name is rejected when ResUtils.toBoolean returns true for it.
            if (ResUtils.toBoolean(name)) {
                Dialogs.showMessage(getActivity(), R.string.profile_invalid_nick);
                nameEdit.requestFocus();
                return false;
            }
            if (name.length() < 2) {
                Dialogs.showMessage(getActivity(), R.string.prompt_nick_length);
                nameEdit.requestFocus();
                return false;
            }
            if (TextChecks.containsEmoji(name)) {
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.hint_emoji_title));
                nameEdit.requestFocus();
                return false;
            }
            // Writes the cleaned name back so submitRegister, which trims only ordinary
            // whitespace, sends it without no-break spaces.
            nameEdit.setText(name);
        } else {
            Dialogs.showMessage(getActivity(), R.string.profile_empty_nick);
            nameEdit.requestFocus();
            return false;
        }
        // The avatar counts as set only through registerParam.info, filled from groupInfo or from
        // an accepted image pick.
        if (StringUtils.isEmpty(registerParam.info)) {
            Dialogs.showMessage(getActivity(), R.string.error_empty_avatar);
            return false;
        }
        if (sexGroup.getSexType() <= 0) {
            Dialogs.showMessage(getActivity(), R.string.error_empty_sex);
            return false;
        }

        // The label still showing its hint text counts as empty, so the hint string itself is
        // never accepted as an area; the city check below works the same way.
        if (areaText.getText().toString().trim().isEmpty() || areaText.getText().toString().trim().equals(ResUtils.getString(R.string.hint_input_ci_fu))) {
            Dialogs.showMessage(getActivity(), R.string.hint_input_ci_fu);
            return false;
        }
        if (cityText.getText().toString().trim().isEmpty() || cityText.getText().toString().trim().equals(ResUtils.getString(R.string.hint_select_city))) {
            Dialogs.showMessage(getActivity(), R.string.hint_select_city);
            return false;
        }
        return true;
    }

    @Override
    public void init(Object param) {
        // Layout must be inflated before findViews, and findViews must run before populateForm and
        // bindClickListeners, which use the found views.
        inflateLayout(R.layout.fragment_register_step_three);
        findViews();
        populateForm();
        bindClickListeners();
    }

    private void populateForm() {
        registerParam = new OpenAppParams();

        if (getActivity().groupInfo != null) {
            // 昵称
            if (!StringUtils.isEmpty(getActivity().groupInfo.nickname)) {
                nameEdit.setText(getActivity().groupInfo.nickname);
                // A prefilled nickname of one character stays editable because it would fail the
                // length rule in validateInput; longer ones are locked.
                if (getActivity().groupInfo.nickname.length() < 2) {
                    nameEdit.setEnabled(true);
                } else {
                    nameEdit.setEnabled(false);
                }
            }

            // 头像
            if (!StringUtils.isEmpty(getActivity().groupInfo.avatarUrl)) {
                // A prefilled avatar is shown, stored as the value to upload and locked against
                // changes.
                ImageLoadHelper.loadObject(getActivity(), -1, avatarImage, getActivity().groupInfo.avatarUrl);
                registerParam.info = getActivity().groupInfo.avatarUrl;
                avatarImage.setEnabled(false);
            }

            // 性别
            if (getActivity().groupInfo.sex == 1) {
                sexGroup.setSexType(1);
                sexGroup.setEnabled(false);
            } else if (getActivity().groupInfo.sex == 2) {
                sexGroup.setSexType(2);
                sexGroup.setEnabled(false);
            } else {
                sexGroup.setEnabled(true);
            }

            if (getActivity().groupInfo.cityId > 0) {
                cityText.setText(getActivity().groupInfo.cityName);
            }
            if (!StringUtils.isEmpty(getActivity().groupInfo.areaName)) {
                areaText.setText(getActivity().groupInfo.areaName);
            }
        }

        registerParam.name = getActivity().groupTitle;
        registerParam.title = getActivity().groupIntro;

        // The area button shows this picker, with areaText as its target view.
        areaPicker = PickerHelper.showBirthdayPicker(getActivity());


        // Runs once after the first layout pass, when the avatar has a position to anchor the
        // bubble, and removes itself straight away so later layouts don't show it again.
        avatarImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                avatarImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (tipsBubble.getVisibility() == View.VISIBLE) return;
                tipsBubble.setIsLRShow(true);
                tipsBubble.setOtherWH(46);//不知道是什么东东，恒定设置的。
                tipsBubble.setAnimType(2);
                tipsBubble.setTextSize(12f);
                tipsBubble.setTextColor(R.color.white);
                tipsBubble.setTextContent(ResUtils.getString(R.string.profile_tips_pos));
                tipsBubble.setBgColor(R.color.red_tips);
                tipsBubble.showAt(avatarImage);
            }
        });
    }

    /**
     * One listener serves all five views and dispatches on the clicked view's id.
     */
    private void bindClickListeners() {
        // 按钮事件监听
        View.OnClickListener editOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button_toBack:
                        // Goes back to page 0 of the activity; the form keeps its values.
                        getActivity().selectPage(0);
                        break;
                    case R.id.button_toFinish:
                        if (validateInput()) {
                            showLoading(true);
                            submitRegister();
                        }
                        break;
                    case R.id.rl_registerstep_cityfu:
                        ResUtils.hideKeyboard(getActivity(), nameEdit); //隐藏键盘
                        if (areaPicker != null) {
                            // The keyboard is hidden first so it does not cover the picker or the
                            // next screen; the other two selection cases do the same.
                            areaPicker.show(areaText);
                        }
                        break;
                    case R.id.rl_registerstep_city:
                        ResUtils.hideKeyboard(getActivity(), nameEdit); //隐藏键盘
                        openCitySelect();
                        break;
                    case R.id.iv_registerstep_avatar:
                        ResUtils.hideKeyboard(getActivity(), nameEdit); //隐藏键盘
                        openImageSelect();
                        break;
                }
            }
        };

        //返回上一步
        View bacxButton = findView(R.id.button_toBack);

        bacxButton.setOnClickListener(editOnClick);
        //确定注册
        submitButton.setOnClickListener(editOnClick);
        //头像设置
        avatarImage.setOnClickListener(editOnClick);
        //城市选择
        cityLayout.setOnClickListener(editOnClick);
        //所在区域
        areaLayout.setOnClickListener(editOnClick);

    }

    /*
    引入View
     */
    private void findViews() {
        //用户名
        nameEdit = (EditText) findView(R.id.et_profile_nickname);
        //确定注册
        submitButton = (TextView) findView(R.id.button_toFinish);
        //所在区域
        areaLayout = (RelativeLayout) findView(R.id.rl_registerstep_cityfu);
        //文本
        areaText = (TextView) findView(R.id.tv_cityfu);
        //所在城市
        cityLayout = (RelativeLayout) findView(R.id.rl_registerstep_city);
        //文本
        cityText = (TextView) findView(R.id.tv_city);
        //头像
        avatarImage = (CircleImageView) findView(R.id.iv_registerstep_avatar);
        //性别选择
        sexGroup = (UserSexChangeGroup) findView(R.id.view_profile_sex);
        sexGroup.setCanCancel(false);//设置不可取消

        tipsBubble = (TipsBubbleLayout) findView(R.id.tips_edit);
    }

    /**
     * 选择所在城市
     */
    private void openCitySelect() {
        // The id path from an earlier pick, if any, goes back to the selection screen; request
        // code 181 is matched in onActivityResult.
        Intent intent = new Intent();
        if (cityIdPath != null)
            intent.putStringArrayListExtra("idPath", cityIdPath);
        intent.putExtra("path", 2);
        ActivityNavigator.getInstance().openForResult(CitySelect.class, getActivity(), intent, 181);
    }

    /**
     * 选择头像。
     */
    private void openImageSelect() {
        // The session is created once and reused; on later opens any earlier selection is cleared
        // from both the session and the list, so the result holds only the new pick.
        if (imagePicker == null) {
            // 创建ImagePickInstance
            imagePicker = ImageSelectHelper.createSquareCrop();
            selectedImages = new ArrayList<MediaSettings>(1);
        } else if (imagePicker.getSelectedCount() > 0) {
            // 清空选择的照片
            imagePicker.clearSelected();
            selectedImages.clear();
        }

        // 打开图片选择页面
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        // The grid screen gets the session by key; request code 170 is matched in onActivityResult
        // together with result code 1004.
        intent.putExtra("pick_instance_id", imagePicker.getKey());
        getActivity().startActivityForResult(intent, 170);
    }

    private void submitRegister() {
        // 请求配置参数
        registerParam.extra = nameEdit.getText().toString().trim();
        registerParam.flag = sexGroup.getSexType();
        String area = areaText.getText().toString();
        registerParam.data = area;

        // Arms the step guards in submitCallback before the queue starts.
        submitStep = 1;

        TaskQueue queue = new TaskQueue();
        // The same listener is given for both consumer slots; it tells them apart by
        // task.fromHandler.
        queue.setConsumers(submitCallback, submitCallback);
        queue.start();
    }

    @Override
    public UiNewRegisiterGroup getActivity() {
        // Narrows the type so groupInfo, messageHandler, selectPage and finishRegistration can be
        // reached.
        return (UiNewRegisiterGroup) super.getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1004 is handled before the request code is checked, and any such result
        // returns here without reaching the superclass.
        if (resultCode == 1004) {
            // 处理选择的图片
            if (data != null && requestCode == 170) {
                if (ImageSelectHelper.mergeSelection(selectedImages, imagePicker) && selectedImages.size() > 0) {
                    // Both sides must be at least 500 pixels: a 640 by 480 picture is rejected
                    // because its height is 480.
                    if (selectedImages.get(0).width >= 500 && selectedImages.get(0).height >= 500) {
                        // 选择头像成功
                        registerParam.info = selectedImages.get(0).filePath;
                        ImageLoadHelper.loadObject(getActivity(), -1, avatarImage, selectedImages.get(0).filePath);
                    } else {
                        Dialogs.showMessage(getContext(), R.string.alert_image_size);
                    }
                }
            }
            return;
        }
        // A RESULT_OK for a request other than 181 also returns here without reaching the
        // superclass.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 181) {
                if (data != null) {
                    long cityId = data.getLongExtra("id", 0);
                    String cityName = data.getStringExtra("city");
                    // The city is taken only with a name and a positive id; the id goes into
                    // registerParam.time and the id path is kept for the next openCitySelect.
                    if (cityName != null && cityId > 0) {
                        registerParam.time = cityId;
                        cityText.setText(cityName);
                        cityIdPath = data.getStringArrayListExtra("idPath");
                    }
                }
            }
            return;
        }
        // Only results that are neither 1004 nor RESULT_OK reach the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
