/*
 * Builds the profile step, which collects avatar, sex, birthday and city; init, not the
 * constructor, inflates the layout, finds views, prefills them and wires clicks. Values live in
 * the activity's shared registerInfo: the avatar file path in name, the sex type in retryCount,
 * the city code in lastLoginTime and the birthday text in avatarUrl, and fillData reads them back
 * to restore the form. The avatar and the city are chosen in other activities, and
 * onActivityResult stores them as soon as they arrive. Sex and birthday are copied only by
 * saveProfile, after validateProfile passes, just before moving to step 2.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.entity.media.MediaSettings;
import com.torleto.client.platform.device.PermissionRequest;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.ui.activity.ImageSelect.ImageSelectGridActivity;
import com.torleto.client.ui.activity.UiRegisiterGroup;
import com.torleto.client.ui.activity.util.CitySelect;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.PickerHelper;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.widget.CircleImageView;
import com.torleto.client.widget.TipsBubbleLayout;
import com.torleto.client.widget.UserSexChangeGroup;
import com.torleto.client.widget.ImageSelect.ImageSelectHelper;
import com.torleto.client.widget.ImageSelect.ImageSelectSession;
import com.torleto.client.widget.picker.AreaPicker;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class RegisterProfilePage extends DialogBaseController {
    private TextView nextButton;

    private RelativeLayout birthdayLayout;
    private TextView birthdayText;
    private AreaPicker datePicker;

    private RelativeLayout cityLayout;
    private TextView cityText;

    private CircleImageView avatarView;
    private UserSexChangeGroup sexGroup;

    private ImageSelectSession imageSelector;
    private TipsBubbleLayout tipsBubble;

    public RegisterProfilePage(UiRegisiterGroup context) {
        super(context);
    }

    private ArrayList<String> cityIdPath = null;

    private void fillData() {
        // The birthday picker is created once here and kept; a click on the birthday row only
        // shows it, and does nothing if the helper returned null.
        datePicker = PickerHelper.showBirthdayPicker(getActivity());
        if (!StringUtils.isEmpty(getActivity().registerInfo.name))
            ImageLoadHelper.loadObject(getActivity(), -1, avatarView, getActivity().registerInfo.name);
        // Only sex types 1 and 2 are restored; any other stored value leaves the group as it was.
        if (getActivity().registerInfo.retryCount == 1)
            sexGroup.setSexType(1);
        else if (getActivity().registerInfo.retryCount == 2)
            sexGroup.setSexType(2);
        // City text is restored from registerInfo.nickname, but only when a positive city code is
        // stored in lastLoginTime.
        if (getActivity().registerInfo.lastLoginTime > 0)
            cityText.setText(getActivity().registerInfo.nickname);
        if (!StringUtils.isEmpty(getActivity().registerInfo.avatarUrl))
            birthdayText.setText(getActivity().registerInfo.avatarUrl);

        // The tip bubble is placed relative to the avatar, so it waits for a global layout pass.
        // The listener removes itself first so the setup runs for one pass only, and it returns
        // early if the bubble is already visible.
        avatarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                avatarView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


                    if (tipsBubble.getVisibility() == View.VISIBLE)
                        return;
                    tipsBubble.setIsLRShow(true);
                    tipsBubble.setOtherWH(46);
                    tipsBubble.setAnimType(2);
                    tipsBubble.setTextSize(12);
                    tipsBubble.setTextColor(R.color.white);
                    tipsBubble.setTextContent(ResUtils.getString(R.string.ui_register_avatar_tips));
                    tipsBubble.setBgColor(R.color.tip_bubble_layout_default_bg);
                    tipsBubble.showAt(avatarView);

            }
        });
    }

    private void initViews() {
        nextButton = (TextView) findView(R.id.codeSendButton);

        birthdayLayout = (RelativeLayout) findView(R.id.birthLayout);
        birthdayText = (TextView) findView(R.id.birthText);

        cityLayout = (RelativeLayout) findView(R.id.cityLayout);
        cityText = (TextView) findView(R.id.cityText);

        avatarView = (CircleImageView) findView(R.id.userAvatarView);

        sexGroup = (UserSexChangeGroup) findView(R.id.sexGroup);

        sexGroup.setCanCancel(false);

        tipsBubble = (TipsBubbleLayout) findView(R.id.tip2);
    }

    private void bindListeners() {
        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.codeSendButton:
                        // A failed check only shows a message, and the page stays where it is.
                        if (validateProfile())
                            saveProfile();
                        break;
                    case R.id.birthLayout:
                        if (datePicker != null)
                            datePicker.show(birthdayText);
                        break;
                    case R.id.userAvatarView:
                        selectAvatar();
                        break;
                    case R.id.cityLayout:
                        selectCity();
                        break;
                    default:
                        break;
                }
            }
        };
        nextButton.setOnClickListener(l);
        avatarView.setOnClickListener(l);
        cityLayout.setOnClickListener(l);
        birthdayLayout.setOnClickListener(l);
    }

    private void selectCity() {
        Intent intent = new Intent();
        // Hands back the id path from the last accepted city; it stays null until a city result
        // has been accepted.
        if (cityIdPath != null)
            intent.putStringArrayListExtra("idPath", cityIdPath);
        intent.putExtra("path", 2);
        // Request code 181 must match the check in onActivityResult, or the chosen city is never
        // read.
        ActivityNavigator.getInstance().openForResult(CitySelect.class, getActivity(), intent, 181);
    }

    private ArrayList<MediaSettings> selectedImages; // 已经选择了的照片

    /**
     * The square-crop session and its one-slot list are made on first use. On later taps any
     * earlier pick is cleared from both, so the new result replaces the old one instead of adding
     * to it.
     */
    private void selectAvatar() {
        if (imageSelector == null) {
            imageSelector = ImageSelectHelper.createSquareCrop();
            selectedImages = new ArrayList<MediaSettings>(1);
        } else {
            if (imageSelector.getSelectedCount() > 0) {
                imageSelector.clearSelected();
                selectedImages.clear();
            }
        }
        Intent intent = new Intent(getActivity(), ImageSelectGridActivity.class);
        // The grid activity is given the session key, and the selection is read back from the same
        // session in onActivityResult under request code 170.
        intent.putExtra("pick_instance_id", imageSelector.getKey());
        getActivity().startActivityForResult(intent, 170);
    }

    private void saveProfile() {
        // Only sex and birthday are copied here, because the avatar path and the city code were
        // already stored when their results arrived.
        getActivity().registerInfo.retryCount = sexGroup.getSexType();
        getActivity().registerInfo.avatarUrl = birthdayText.getText().toString();
        getActivity().goToStep(2);
    }

    @Override
    public void create() {
        super.create();
    }

    boolean locationStarted = false;

    /**
     * Storage, camera and phone-state permissions are requested once per page instance, one second
     * after the first resume; the flag stops later resumes from asking again.
     */
    @Override
    public void markResumed() {
        if (locationStarted == false) {
            // 请求权限
            PermissionRequest request = PermissionRequest.create(getActivity());
            request.withStorageMessage();
            request.withCameraMessage();
            request.withPhoneStateMessage();
            request.requestAfter(1000L);
            locationStarted = true;
        }
    }

    public boolean validateProfile() {
        // The avatar check reads registerInfo.name, which is set by an accepted image in
        // onActivityResult or was already present when fillData ran.
        if (StringUtils.isEmpty(getActivity().registerInfo.name)) {
            Dialogs.showMessage(getActivity(), R.string.ui_user_first_name_blank);
            return false;
        }
        if (sexGroup.getSexType() <= 0) {
            Dialogs.showMessage(getActivity(), R.string.ui_user_use_sex_blank);
            return false;
        }
        // The birthday counts as blank if its trimmed text is empty or still equals the
        // placeholder string that also serves as the error message; the city check below uses the
        // same rule.
        if (birthdayText.getText().toString().trim().isEmpty() || birthdayText.getText().toString().trim().equals(ResUtils.getString(R.string.ui_regGroup_birthday_blank))) {
            Dialogs.showMessage(getActivity(), R.string.ui_regGroup_birthday_blank);
            return false;
        }
        if (cityText.getText().toString().trim().isEmpty() || cityText.getText().toString().trim().equals(ResUtils.getString(R.string.ui_regGroup_city_blank))) {
            Dialogs.showMessage(getActivity(), R.string.ui_regGroup_city_blank);
            return false;
        }
        return true;
    }

    @Override
    public void init(Object obj) {
        inflateLayout(R.layout.activity_register_page4);
        initViews();
        fillData();
        bindListeners();
    }

    @Override
    public UiRegisiterGroup getActivity() {
        return (UiRegisiterGroup) super.getActivity();
    }

    @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // A 1004 result is handled only for request 170 with data; a 1004 for any other
                // request is consumed here and never reaches super.
                if (resultCode == 1004) {
                    if (data != null && requestCode == 170) {
                        // Only a changed, non-empty merged selection is used; otherwise the avatar
                        // stays as it was.
                        boolean isChange = ImageSelectHelper.mergeSelection(selectedImages, imageSelector);
                        if (isChange && selectedImages.size() > 0) {
                            // Both width and height must be at least 500: a 600 by 480 image is
                            // refused with a hint and is neither stored nor shown.
                            if (selectedImages.get(0).width < 500 || selectedImages.get(0).height < 500) {
                                Dialogs.showMessage(getContext(), R.string.ui_picture_size_small_hint);
                            } else {
                                getActivity().registerInfo.name = selectedImages.get(0).filePath;
                                ImageLoadHelper.loadObject(getActivity(), -1, avatarView, selectedImages.get(0).filePath);
                            }
                        }
                    }
                } else if (resultCode == -1) {
                    if (requestCode == 181 && data != null) {
                        long cityCode = data.getLongExtra("", 0);
                        String cityName = data.getStringExtra("city");
                        // A city is accepted only with a non-null name and a positive code. The
                        // code, the shown name and the id path are then kept, for saving and for
                        // the next picker launch.
                        if (cityName != null && cityCode > 0) {
                            getActivity().registerInfo.lastLoginTime = cityCode;
                            cityText.setText(cityName);
                            cityIdPath = data.getStringArrayListExtra("idPath");
                        }
                    }
                } else
                    super.onActivityResult(requestCode, resultCode, data);
            }
}
