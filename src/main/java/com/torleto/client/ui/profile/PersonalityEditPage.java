/*
 * Runs the page where the signed-in user edits their call settings: a free-text description, two
 * type choices (stored as voiceStatus and videoStatus), two per-minute prices (voiceMoney and
 * videoMoney) and a charge value (read from rankOrder, sent as chatCharge). init checks a
 * permission, binds views, fills them from UserProfileDao, wires one shared click listener and
 * subscribes to profile-change events. Option lists come from UserTagDao and are reloaded through
 * a TaskQueue whose handler phase rebuilds the picker labels, so the pickers report no data until
 * that load finishes. Each picker choice is checked against the user's VIP level and wallet fields
 * before it is accepted. save validates the input, then sends only the fields that differ from the
 * values captured at load time, using -5 for the rest.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.PrivilegeChecker;
import com.torleto.client.call.VipUtils;
import com.torleto.client.list.CountTriple;
import com.torleto.client.list.TipDialogInfo;
import com.torleto.client.data.user.CallPrice;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.Options;
import com.torleto.client.model.overt.UserPersonalityTagInfo;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.storage.UserTagDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.NavRouter;
import com.torleto.client.ui.TextChecks;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.PopupListDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.personalityTag.PersonalityTagLayout;
import com.torleto.client.widget.picker.OptionPicker;
import com.torleto.client.platform.p2pCall.CallChatManager;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The params passed to init are not read; all state comes from UserProfileDao and UserSession.
 */
public class PersonalityEditPage extends DialogBaseController {

    /**
     * Call settings loaded in initData; saveCallback builds its request from settings.clone() and
     * writes each changed field into that object.
     */
    CallPrice settings = null;
    /**
     * Wallet data; its type and limit fields take part in every picker's gate and it is passed to
     * PrivilegeChecker in showCostDialog.
     */
    Options walletInfo = null;
    /**
     * Reloaded when event 184 arrives; status, latitude, rankOrder and hiddenTags drive
     * visibility, gating and the tag strip.
     */
    UserDetail userDetail = null;
    private EditText tagInput;
    HorizontalScrollView tagScroll;
    private TextView valueText;
    private RelativeLayout beautyRow;
    private OptionPicker valuePicker;
    private RelativeLayout typeRowFirst;
    private RelativeLayout typeRowSecondary;
    private RelativeLayout typeRowSecond;
    /**
     * Each CountTriple is used as an option: first count is the required VIP level, second count
     * is the value applied on selection, third count is the wallet threshold passed to
     * showCostDialog.
     */
    private List<CountTriple> valueOptions = null;
    private List<CountTriple> weekOptions = null;
    private List<CountTriple> monthOptions = null;
    /**
     * Built by buildPriceLabels with exactly one label per option, so index i of a label list
     * always refers to index i of the matching option list; the pickers rely on this to map the
     * selected row back to an option.
     */
    private List<String> valueLabels = null;
    private List<String> weekLabels = null;
    private List<String> monthLabels = null;

    private RelativeLayout personalityRow;
    private RelativeLayout beautyButtonRow;
    /**
     * Every selected/original pair starts equal in initData; saveCallback compares them to decide
     * which fields go into the request.
     */
    private int selectedValue = 0;
    private int originalValue = 0;
    private RelativeLayout tagRow;
    PersonalityTagLayout tagLayout;
    private RelativeLayout vipRow;
    private TextView tipText;
    private TextView firstTypeText, secondTypeText;
    private TextView weekValueText;
    private TextView monthValueText;
    private OptionPicker weekPicker;
    private int selectedWeek = 0;
    private int originalWeek = 0;
    /**
     * Type codes are 1 to 4; 3 hides the matching price row and any other unrecognised value shows
     * the unset label.
     */
    private int selectedFirstType = 0;
    private int originalFirstType = 0;
    private OptionPicker monthPicker;
    private int selectedMonth = 0;
    private int originalMonth = 0;
    private int selectedSecondType = 0;
    private int originalSecondType = 0;
    private TextView emptyTagHint;
    /**
     * Never null, because initData replaces a null talkName with an empty string;
     * getChangedDescription calls equals on it.
     */
    private String originalDescription = "";
    /**
     * Created on the first save and reused afterwards; create() dismisses it if it exists.
     */
    DialogToast loadingDialog;

    public PersonalityEditPage(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void init(Object params) {
        // Without permission 1 the activity is closed before any layout is inflated, so no field
        // below is initialised.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        // Order matters: initData and initListeners use the views that initViews finds, and
        // registerEvents refreshes tags that initData first shows.
        inflateLayout(R.layout.page_personal_edit);
        initViews();
        initData();
        initListeners();
        registerEvents();
    }
    /**
     * Subscribes through the base controller so that the listener is attached to this page's pipe.
     */
    private void registerEvents() {
        EventRegistry eventRegistry = new EventRegistry();
        eventRegistry.register(184, new EventListener() {
            @Override
            public void onEvent(Integer integer, Object param2, Object param3) {
                // Only an Intent whose "nofince" extra equals 185 triggers a reload; a missing
                // extra yields -1 and is ignored, as is any non-Intent payload.
                if(param2 instanceof Intent && ((Intent) param2).getIntExtra("nofince", -1) == 185) {
                    userDetail = UserProfileDao.getProfileFull(UserSession.SYSTEM_USER_ID, false);
                    refreshTags();
                }
            }
        });
        super.registerPipeListener(eventRegistry);
    }

    /**
     * Reads the profile and settings, sets which rows are visible, and captures the original
     * values that save compares against.
     */
    private void initData() {
        userDetail = UserProfileDao.getProfileFull(UserSession.SYSTEM_USER_ID, false);
        // The editable call rows are shown only when the user status is 2 and feature 1010 is
        // allowed; the tip text label depends on whether feature 1002 is also allowed.
        if(userDetail.status == 2 && ChannelShield.allowsFeature1010()) {
            String label = null;
            if(ChannelShield.allowsFeature1002()) {
                label = ResUtils.getString(R.string.label_video_voice_calls2);
            } else {
                label = ResUtils.getString(R.string.label_video_voice_calls3);
            }
            tipText.setText(label);
            tipText.setVisibility(View.VISIBLE);
            tagRow.setVisibility(View.VISIBLE);
            personalityRow.setVisibility(View.VISIBLE);
            vipRow.setVisibility(View.VISIBLE);
        } else {
            tagRow.setVisibility(View.GONE);
            typeRowFirst.setVisibility(View.GONE);
            typeRowSecondary.setVisibility(View.GONE);
            personalityRow.setVisibility(View.GONE);
            vipRow.setVisibility(View.GONE);
        }
        // Both loads pass true, unlike the profile load above, which passes false.
        settings = UserProfileDao.getExtraInfo(UserSession.SYSTEM_USER_ID, true);
        walletInfo = UserSession.getUserDetail(true);

        // The type fields are set before the label switch so that the selected and original values
        // match the status shown.
        selectedFirstType = settings.voiceStatus;
        originalFirstType = selectedFirstType;
        selectedSecondType = settings.videoStatus;
        originalSecondType = selectedSecondType;

        // Labels do not follow the code numbers: 1 shows voice1, 2 shows voice3, 3 shows voice2, 4
        // shows voice4, the same mapping showTypePicker uses. Codes 1, 2 and 4 request the price
        // row; 3 and unknown values hide it.
        switch (settings.voiceStatus) {
            case 1:
                firstTypeText.setText(getResources().getString(R.string.label_private_voice1));
                // setRowVisible still hides the row unless the status is 2 and feature 1010 is
                // allowed.
                setRowVisible(typeRowFirst, true);
                break;
            case 2:
                firstTypeText.setText(getResources().getString(R.string.label_private_voice3));
                setRowVisible(typeRowFirst, true);
                break;
            case 3:
                firstTypeText.setText(getResources().getString(R.string.label_private_voice2));
                typeRowFirst.setVisibility(View.GONE);
                break;
            case 4:
                firstTypeText.setText(getResources().getString(R.string.label_private_voice4));
                setRowVisible(typeRowFirst, true);
                break;
            default:
                firstTypeText.setText(getResources().getString(R.string.label_private_voice_unset));
                typeRowFirst.setVisibility(View.GONE);
                break;
        }
        // Without feature 1002 the second type row and its price row stay hidden, yet
        // selectedSecondType still keeps the loaded videoStatus and is checked in save.
        if(ChannelShield.allowsFeature1002()) {
            typeRowSecond.setVisibility(View.VISIBLE);
            switch (settings.videoStatus) {
                case 1:
                    secondTypeText.setText(getResources().getString(R.string.label_private_voice1));
                    setRowVisible(typeRowSecondary, true);
                    break;
                case 2:
                    secondTypeText.setText(getResources().getString(R.string.label_private_voice3));
                    setRowVisible(typeRowSecondary, true);
                    break;
                case 3:
                    secondTypeText.setText(getResources().getString(R.string.label_private_voice2));
                    typeRowSecondary.setVisibility(View.GONE);
                    break;
                case 4:
                    secondTypeText.setText(getResources().getString(R.string.label_private_voice4));
                    setRowVisible(typeRowSecondary, true);
                    break;
                default:
                    secondTypeText.setText(getResources().getString(R.string.label_private_voice_unset));
                    typeRowSecondary.setVisibility(View.GONE);
                    break;
            }
        } else {
            typeRowSecond.setVisibility(View.GONE);
            typeRowSecondary.setVisibility(View.GONE);
        }

        // A null talkName becomes an empty string, so an empty box compares equal to the original
        // at save time.
        String des = settings.talkName != null ? settings.talkName : "";
        originalDescription = des;
        tagInput.setText(des);

        // A value of 0 is shown as the free label instead of the digit.
        selectedValue = userDetail.rankOrder;
        originalValue = selectedValue;
        if(selectedValue == 0) {
            valueText.setText(R.string.label_free);
        } else {
            valueText.setText("" + selectedValue);
        }

        // The week price maps to voiceMoney and the month price maps to videoMoney; both use the
        // same format string.
        selectedWeek = settings.voiceMoney;
        originalWeek = selectedWeek;
        selectedMonth = settings.videoMoney;
        originalMonth = selectedMonth;
        weekValueText.setText(ResUtils.formatResString(R.string.label_price_per_minute_on_week2, selectedWeek));
        monthValueText.setText(ResUtils.formatResString(R.string.label_price_per_minute_on_week2, selectedMonth));
        // Lists are read here from local storage, but labels are only built when loadCallback's
        // handler phase runs.
        weekOptions = UserTagDao.getTagDetails(1);
        monthOptions = UserTagDao.getTagDetails(2);
        valueOptions = UserTagDao.getTagDetails(3);
        // Until this load reaches its handler phase the label lists stay null and each picker
        // shows the no-data message.
        requestOptionsLoad();

        refreshTags();
    }

    /**
     * A single listener dispatches on view id; field names do not match their ids, for example
     * beautyRow is row_first_picker and tagRow is value_picker_container.
     */
    private void initListeners() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.personality_group:
                    case R.id.empty_tag_hint:
                        // The personality row and the empty-tag hint both open the tag page;
                        // changes made there come back through event 184.
                        ActivityNavigator.getInstance().open(ViewType.VUserPersonalityTag, getContext(), IntentFactory.intentModelTags(2, 15));
                        break;
                    case R.id.save:
                        // Saving is refused while offline, before any validation runs.
                        if (NetworkUtils.isNetworkAvailable()) {
                            save();
                        } else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                    case R.id.value_picker_container:
                        showValuePicker();
                        break;
                    case R.id.row_week_picker:
                        showWeekPicker();
                        break;
                    case R.id.row_month_picker:
                        showMonthPicker();
                        break;
                    // A non-null call manager means a call is in progress, so the beauty page is
                    // not opened.
                    case R.id.row_beauty:
                        //美颜不能打开
                        if (CallChatManager.getOrCreateInstance(false) != null) {
                            Dialogs.showMessage(getContext(), R.string.msg_in_calling);
                        } else {
                            ActivityNavigator.getInstance().open(ViewType.VUserBeauty, getContext(), null);
                        }
                        break;
                    case R.id.back:
                        getActivity().finish();
                        break;
                    case R.id.row_first_picker:
                        // The type text view is passed as the anchor for the popup; index 0 edits
                        // the first type and 1 edits the second.
                        showTypePicker(firstTypeText, 0);
                        break;
                    case R.id.row_second_picker:
                        showTypePicker(secondTypeText, 1);
                        break;

                }

            }

        };
        // Every view attached here has a matching case in the switch above.
        findView(R.id.back).setOnClickListener(listener);
        findView(R.id.save).setOnClickListener(listener);
        // beautyRow is row_first_picker, so tapping it opens the first type picker and not the
        // beauty page.
        beautyRow.setOnClickListener(listener);
        typeRowSecond.setOnClickListener(listener);
        emptyTagHint.setOnClickListener(listener);
        typeRowFirst.setOnClickListener(listener);
        typeRowSecondary.setOnClickListener(listener);
        personalityRow.setOnClickListener(listener);
        tagRow.setOnClickListener(listener);
        beautyButtonRow.setOnClickListener(listener);
    }

    /**
     * 构建收费标准选择器
     */
    private void showValuePicker() {
        // Labels are null until the option load finishes and stay null if no options were
        // returned.
        if(valueLabels == null || valueLabels.size() <= 0) {
            Dialogs.showMessage(getContext(), R.string.msg_no_data);
            return;
        }
        OptionPicker.Builder builder = new OptionPicker.Builder(getActivity(), new OptionPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // A choice is blocked when the user's VIP level is below the first count, unless
                // the third count is positive, wallet type is at least that count and wallet limit
                // is 1. Example: first 3, second 20, third 2, level 1, type 1, limit 1 gives
                // blocked, and showCostDialog(3, 2) runs; with type 2 the choice is accepted and
                // selectedValue becomes 20.
                if((valueOptions.get(options1).getThirdCount() == 0 || walletInfo.type < valueOptions.get(options1).getThirdCount()
                        || walletInfo.limit != 1) && VipUtils.getLevelByExp(userDetail.latitude) < valueOptions.get(options1).getFirstCount()) {
                    if(valueOptions.get(options1).getThirdCount() > 0) {
                        showCostDialog(valueOptions.get(options1).getFirstCount(), valueOptions.get(options1).getThirdCount());
                    } else {
                        Dialogs.showMessage(getContext(), R.string.msg_money_or_vip_no_open);
                    }
                } else {
                    // Only the local selection changes here; nothing is sent until save.
                    selectedValue = valueOptions.get(options1).getSecondCount();
                    if(selectedValue == 0) {
                        valueText.setText(R.string.label_free);
                    } else {
                        valueText.setText("" + selectedValue);
                    }
                }
            }
        });
        builder.setCyclic(true);
        builder.setTextSize(18);
        builder.setDividerColor(R.color.light_gray);
        builder.setBgColor(0xffffff);
        builder.setTitle(null);
        // The loop does not stop at the first match, so if several options share the current
        // value, the last one is preselected.
        for (int i = 0; i < valueOptions.size(); i++) {
            if (valueOptions.get(i).getSecondCount() == selectedValue) builder.setSelectedOption(i);
        }
        valuePicker = builder.build();
        valuePicker.setPickerData(valueLabels);
        valuePicker.show();
    }

    private void showMonthPicker() {
        // Unlike the value picker, the month and week pickers set no preselected option.
        if(monthLabels == null || monthLabels.size() <= 0) {
            Dialogs.showMessage(getContext(), R.string.msg_no_data);
            return;
        }
        OptionPicker.Builder builder = new OptionPicker.Builder(getActivity(), new OptionPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Uses the same gate as the value picker, applied to the month option list.
                if((monthOptions.get(options1).getThirdCount() == 0 || walletInfo.type < monthOptions.get(options1).getThirdCount()
                        || walletInfo.limit != 1) && VipUtils.getLevelByExp(userDetail.latitude) < monthOptions.get(options1).getFirstCount()) {
                    if(monthOptions.get(options1).getThirdCount() > 0) {
                        showCostDialog(monthOptions.get(options1).getFirstCount(), monthOptions.get(options1).getThirdCount());
                    } else {
                        Dialogs.showMessage(getContext(), R.string.msg_money_or_vip_no_open);
                    }
                } else {
                    selectedMonth = monthOptions.get(options1).getSecondCount();
                    monthValueText.setText(ResUtils.formatResString(R.string.label_price_per_minute_on_week2, selectedMonth));
                }
            }
        });
        builder.setCyclic(true);
        builder.setTextSize(18);
        builder.setDividerColor(R.color.light_gray);
        builder.setBgColor(0xffffff);
        builder.setTitle(null);
        // A new picker is built on every open and kept in the field.
        monthPicker = builder.build();
        monthPicker.setPickerData(monthLabels);
        monthPicker.show();
    }

    private void showWeekPicker() {
        // Uses the same guard as the other pickers, against the week labels.
        if(weekLabels == null || weekLabels.size() <= 0) {
            Dialogs.showMessage(getContext(), R.string.msg_no_data);
            return;
        }
        OptionPicker.Builder builder = new OptionPicker.Builder(getActivity(), new OptionPicker.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if((weekOptions.get(options1).getThirdCount() == 0 || walletInfo.type < weekOptions.get(options1).getThirdCount()
                        || walletInfo.limit != 1) && VipUtils.getLevelByExp(userDetail.latitude) < weekOptions.get(options1).getFirstCount()) {
                    if(weekOptions.get(options1).getThirdCount() > 0) {
                        showCostDialog(weekOptions.get(options1).getFirstCount(), weekOptions.get(options1).getThirdCount());
                    } else {
                        Dialogs.showMessage(getContext(), R.string.msg_money_or_vip_no_open);
                    }
                } else {
                    selectedWeek = weekOptions.get(options1).getSecondCount();
                    weekValueText.setText(ResUtils.formatResString(R.string.label_price_per_minute_on_week2, selectedWeek));
                }
            }
        });
        builder.setCyclic(true);
        builder.setTextSize(18);
        builder.setDividerColor(R.color.light_gray);
        builder.setBgColor(0xffffff);
        builder.setTitle(null);
        weekPicker = builder.build();
        weekPicker.setPickerData(weekLabels);
        weekPicker.show();
    }

    private void initViews() {
        // Several fields are bound to ids that differ from their names; initListeners and initData
        // use these fields, so the ids decide which row each one refers to.
        vipRow = (RelativeLayout) findView(R.id.vip_hint_group);
        tagRow = (RelativeLayout) findView(R.id.value_picker_container);
        beautyRow = (RelativeLayout) findView(R.id.row_first_picker);
        typeRowSecond = (RelativeLayout) findView(R.id.row_second_picker);
        typeRowFirst = (RelativeLayout) findView(R.id.row_week_picker);
        typeRowSecondary = (RelativeLayout) findView(R.id.row_month_picker);
        firstTypeText = (TextView) findView(R.id.first_value_text);
        secondTypeText = (TextView) findView(R.id.second_value_text);
        tagInput = (EditText) findView(R.id.tag_input);
        valueText = (TextView) findView(R.id.value_text);
        weekValueText = (TextView) findView(R.id.week_value_text);
        monthValueText = (TextView) findView(R.id.month_value_text);
        emptyTagHint = (TextView) findView(R.id.empty_tag_hint);
        personalityRow = (RelativeLayout) findView(R.id.personality_group);
        tagScroll = (HorizontalScrollView) findView(R.id.tag_scroll);
        //不能点击到详情
        tagLayout = (PersonalityTagLayout) findView(R.id.tag_group);
        // Tag taps are disabled in both ways, so the strip is display-only here.
        tagLayout.setIsOnClick(false);
        tagLayout.setIsFindUserOnClick(false);//点击不再用户个人页
        tagLayout.setHorizontalDiver(40);
        tagLayout.setVerticalDiver(25);
        tipText = (TextView) findView(R.id.video_voice_tips);
        beautyButtonRow = (RelativeLayout) findView(R.id.row_beauty);
        // The beauty row is hidden below KITKAT and whenever feature 1002 is not allowed.
        if((Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) || !ChannelShield.allowsFeature1002()) { // 安卓4.3以下系统不开启美颜功能
            beautyButtonRow.setVisibility(View.GONE);
        }
    }


    /**
     * 构造费用文本
     */
    private void buildPriceLabels() {
        // A null or empty option list leaves its label list as it was, so a later load that
        // returns nothing keeps the older labels.
        if(valueOptions != null && valueOptions.size() > 0) {
            valueLabels = new ArrayList<>();
            for(int i = 0; i<valueOptions.size(); i++) {
                // A positive first count gives a privilege label with the value and level, plus a
                // member label when the third count is positive. Otherwise a positive second count
                // gives the can-set label and zero gives free.
                if(valueOptions.get(i).getFirstCount() > 0) {
                    if(valueOptions.get(i).getThirdCount() > 0) {
                        valueLabels.add(ResUtils.formatResString(R.string.label_tag_privilege3,
                                valueOptions.get(i).getSecondCount(), valueOptions.get(i).getFirstCount(), VipUtils.getMemberLabel(valueOptions.get(i).getThirdCount(), false)));
                    }else {
                        valueLabels.add(ResUtils.formatResString(R.string.label_tag_privilege2,
                                valueOptions.get(i).getSecondCount(), valueOptions.get(i).getFirstCount()));
                    }
                } else if(valueOptions.get(i).getSecondCount() > 0){
                    // Every branch adds exactly one label, which keeps the label and option
                    // indexes aligned.
                    valueLabels.add(ResUtils.formatResString(R.string.label_can_set));
                } else {
                    valueLabels.add(ResUtils.getString(R.string.label_free));
                }
            }
        }
        // Same rules as above, applied to the week options.
        if(weekOptions != null && weekOptions.size() > 0) {
            weekLabels = new ArrayList<>();
            for(int i = 0; i<weekOptions.size(); i++) {
                if(weekOptions.get(i).getFirstCount() > 0) {
                    if(weekOptions.get(i).getThirdCount() > 0) {
                        weekLabels.add(ResUtils.formatResString(R.string.label_tag_privilege3,
                                weekOptions.get(i).getSecondCount(), weekOptions.get(i).getFirstCount(), VipUtils.getMemberLabel(weekOptions.get(i).getThirdCount(), false)));
                    }else {
                        weekLabels.add(ResUtils.formatResString(R.string.label_tag_privilege2,
                                weekOptions.get(i).getSecondCount(), weekOptions.get(i).getFirstCount()));
                    }
                } else if(weekOptions.get(i).getSecondCount() > 0){
                    weekLabels.add(ResUtils.formatResString(R.string.label_can_set));
                } else {
                    weekLabels.add(ResUtils.getString(R.string.label_free));
                }
            }
        }
        // Same rules as above, applied to the month options.
        if(monthOptions != null && monthOptions.size() > 0) {
            monthLabels = new ArrayList<>();
            for(int i = 0; i<monthOptions.size(); i++) {
                if(monthOptions.get(i).getFirstCount() > 0) {
                    if(monthOptions.get(i).getThirdCount() > 0) {
                        monthLabels.add(ResUtils.formatResString(R.string.label_tag_privilege3,
                                monthOptions.get(i).getSecondCount(), monthOptions.get(i).getFirstCount(), VipUtils.getMemberLabel(monthOptions.get(i).getThirdCount(), false)));
                    }else {
                        monthLabels.add(ResUtils.formatResString(R.string.label_tag_privilege2,
                                monthOptions.get(i).getSecondCount(), monthOptions.get(i).getFirstCount()));
                    }
                } else if(monthOptions.get(i).getSecondCount() > 0){
                    monthLabels.add(ResUtils.formatResString(R.string.label_can_set));
                } else {
                    monthLabels.add(ResUtils.getString(R.string.label_free));
                }
            }
        }
    }

    private String getChangedDescription() {
        // Returns null when the text is unchanged; saveCallback reads null as no change to the
        // description.
        if(originalDescription.equals(tagInput.getText().toString())) {
            return null;
        }
        return tagInput.getText().toString();
    }

    /**
     * Runs twice per save: the non-handler phase builds and queues the request, and the handler
     * phase reports the result.
     */
    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The first phase works out what changed and either queues the request or ends at once
            // when nothing changed.
            if (!task.fromHandler) {
                // All edits go to settings2, so the settings field keeps the values loaded in
                // initData.
                CallPrice settings2 = settings.clone();
                boolean update = false;
                // Stays null when the description is unchanged; it is not set to -5.
                settings2.talkName = getChangedDescription();
                if(settings2.talkName != null) {
                    update = true;
                }

                // -5 marks a field that is left unchanged
                if (selectedWeek == originalWeek) {
                    settings2.voiceMoney = -5;
                    if (selectedFirstType == originalFirstType) {
                        settings2.voiceStatus = -5;
                    } else {
                        settings2.voiceStatus = selectedFirstType;
                        update = true;
                    }
                } else {
                    settings2.voiceMoney = selectedWeek;
                    settings2.voiceStatus = selectedFirstType;
                    update = true;
                }

                // Applies the same rule to the month price and second type.
                if (selectedMonth == originalMonth) {
                    settings2.videoMoney = -5;
                    if (selectedSecondType == originalSecondType) {
                        settings2.videoStatus = -5;
                    } else {
                        settings2.videoStatus = selectedSecondType;
                        update = true;
                    }
                } else {
                    settings2.videoMoney = selectedMonth;
                    settings2.videoStatus = selectedSecondType;
                    update = true;
                }

                // The value field is sent on its own, independent of the type fields.
                if (selectedValue == originalValue) {
                    settings2.chatCharge = -5;
                } else {
                    settings2.chatCharge = selectedValue;
                    update = true;
                }

                // The request task is chained into the same queue, so its result returns to this
                // listener in the handler phase.
                if(update) {
                    Task saveTask = UserRequests.removeFriend(settings2);
                    task.getOwnerQueue().addNextTask(saveTask);
                    task.getOwnerQueue().runNext();
                }else {
                    // When nothing changed no request is made; the user still sees success and the
                    // page closes after 500 ms.
                    loadingDialog.dismiss();
                    Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.label_operate_success));
                    getActivity().finishAfterDelay(500L);
                }
            } else {
                // The dialog is dismissed before either outcome is shown.
                loadingDialog.dismiss();
                // The code treats isExpired() as success; otherwise the task key's text is shown
                // as the message.
                if (task.isExpired()) {
                    Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.label_operate_success));
                    getActivity().finishAfterDelay(500L);
                } else {
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                }
            }
        }
    };

    /**
     * The first phase queues ClientConfigLoader.saveTalkSettings(); the handler phase re-reads all
     * three option lists and rebuilds the labels together, keeping them aligned.
     */
    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // The next task is queued into the same queue, so its completion comes back here with
            // fromHandler set.
            if (!task.fromHandler) {
                Task saveTask =  ClientConfigLoader.saveTalkSettings();
                task.getOwnerQueue().addNextTask(saveTask);
                task.getOwnerQueue().runNext();
            } else {
                // The lists are replaced before buildPriceLabels runs, because it reads these
                // fields.
                weekOptions = UserTagDao.getTagDetails(1);
                monthOptions = UserTagDao.getTagDetails(2);
                valueOptions = UserTagDao.getTagDetails(3);
                buildPriceLabels();
            }
        }
    };

    /**
     * Starts a fresh queue with loadCallback as both consumers; no task is added before start,
     * unlike in save.
     */
    private void requestOptionsLoad() {
        TaskQueue queue = new TaskQueue();
        TaskListener listener = loadCallback;
        // The same listener is passed twice, so both consumer slots go to loadCallback.
        queue.setConsumers(listener, listener);
        queue.start();
    }

    /**
     * Reads userDetail, so callers must have loaded it; the event handler reloads it just before
     * calling.
     */
    private void refreshTags() {
        List<UserPersonalityTagInfo> list = userDetail.hiddenTags;
        // A null or empty tag list hides the strip and shows the hint, which also opens the tag
        // page.
        if (list == null || list.size() <= 0) {
            tagScroll.setVisibility(View.GONE);
            emptyTagHint.setVisibility(View.VISIBLE);
        } else {
            emptyTagHint.setVisibility(View.GONE);
            tagScroll.setVisibility(View.VISIBLE);
            tagLayout.setTags(userDetail.hiddenTags, false);
        }
    }


    /**
     * Checks the input, shows the loading dialog and starts the save queue whose callback decides
     * what to send.
     */
    private void save() {
        String description = tagInput.getText().toString();
        // The description is required and checked only when the status is 2; otherwise any text,
        // including empty, goes through.
        if(userDetail.status == 2) {
            if (StringUtils.isEmpty(description)) {
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.label_input_price));
                return;
            }
            if (TextChecks.hasInvalidContent(description)) {
                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.label_language_hint));
                return;
            }
        }

        // Only the second type is checked; codes 1, 2 and 4 need identity verification unless the
        // user is staff.
        if(selectedSecondType == 1
                || selectedSecondType == 2
                || selectedSecondType == 4) {
            if(userDetail.status == 2 && !userDetail.isStaff()){
                showAuthDialog();
                return;
            }
        }

        // Created once with a loading icon and text, then reused on later saves.
        if(loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(R.string.label_save_info));
        }
        loadingDialog.showShort();

        // Unlike requestOptionsLoad, an initial Task bound to saveCallback is added so the first
        // phase has a task to run.
        TaskQueue queue = new TaskQueue();
        queue.addTask(new Task(saveCallback));
        TaskListener saveListener = saveCallback;
        queue.setConsumers(saveListener, saveListener);
        queue.start();
    }

    @Override
    public void create() {
        // Dismisses the loading dialog if a save created one, before the base class runs.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.create();
    }

    /**
     * Cancel does nothing; only ok opens the identity verification page.
     */
    void showAuthDialog() {
        SelectDialog2 dialog2 = getProgressDialog();
        dialog2.setTitle(R.string.label_overt_trade);
        dialog2.setBodyTextRes(R.string.msg_id_verify_hint);
        dialog2.setCancelable(true);
        dialog2.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick which, SelectDialog2 dialog, Object key, Object p2) {
                if(which == DialogPick.ok) {
                    ActivityNavigator.getInstance().open(ViewType.VUserPeopleAuthentication, getActivity(), null);
                }
            }
        });
        dialog2.setButtonTextsRes(R.string.label_verify, R.string.label_cancel);
        dialog2.show();
    }

    /**
     * Index 0 updates the first type and its price row, 1 the second; -1 returns without showing
     * anything, though the callers in this page pass only 0 or 1.
     */
    private void showTypePicker(View v, int index) {
        if(index == -1){
            return;
        }
        // Items get ids 1 to 4 in the order voice2, voice1, voice3, voice4, which correspond to
        // type codes 3, 1, 2 and 4.
        ArrayList<TipDialogInfo> items = new ArrayList<>(3);
        items.add(new TipDialogInfo(1, getResources().getString(R.string.label_private_voice2)));
        items.add(new TipDialogInfo(2, getResources().getString(R.string.label_private_voice1)));
        items.add(new TipDialogInfo(3, getResources().getString(R.string.label_private_voice3)));
        items.add(new TipDialogInfo(4, getResources().getString(R.string.label_private_voice4)));
        PopupListDialog popupListDialog = new PopupListDialog(getContext());
        popupListDialog.setMaxTextWidth(9);
        popupListDialog.setItemsWithFooter(items, false);

        popupListDialog.setItemListener(new PopupListDialog.ItemPickListener() {
            @Override
            public void onItemPicked(DialogPick which, int position, PopupListDialog listDialog, Object tag) {
                // Positions 1 to 4 are handled; any other position changes nothing.
                switch (position) {
                    // Position 1 sets type 3, hides the price row and moves focus to the
                    // description box.
                    case 1:
                        if(index == 0) {
                            selectedFirstType = 3;
                            typeRowFirst.setVisibility(View.GONE);
                            firstTypeText.setText(getResources().getString(R.string.label_private_voice2));
                            tagInput.requestFocus();
                        } else {
                            selectedSecondType = 3;
                            typeRowSecondary.setVisibility(View.GONE);
                            secondTypeText.setText(getResources().getString(R.string.label_private_voice2));
                            tagInput.requestFocus();
                        }
                        break;

                    case 2:
                        if(index == 0) {
                            selectedFirstType = 1;
                            setRowVisible(typeRowFirst, true);
                            firstTypeText.setText(getResources().getString(R.string.label_private_voice1));
                        } else {
                            selectedSecondType = 1;
                            setRowVisible(typeRowSecondary, true);
                            secondTypeText.setText(getResources().getString(R.string.label_private_voice1));
                        }
                        break;

                    case 3:
                        if(index == 0) {
                            selectedFirstType = 2;
                            setRowVisible(typeRowFirst, true);
                            firstTypeText.setText(getResources().getString(R.string.label_private_voice3));
                        } else {
                            selectedSecondType = 2;
                            setRowVisible(typeRowSecondary, true);
                            secondTypeText.setText(getResources().getString(R.string.label_private_voice3));
                        }
                        break;

                    case 4:
                        if(index == 0) {
                            selectedFirstType = 4;
                            setRowVisible(typeRowFirst, true);
                            firstTypeText.setText(getResources().getString(R.string.label_private_voice4));
                        } else {
                            selectedSecondType = 4;
                            setRowVisible(typeRowSecondary, true);
                            secondTypeText.setText(getResources().getString(R.string.label_private_voice4));
                        }
                        break;
                }
            }
        });

        // No popup is shown without an anchor view.
        if(v != null) {
            popupListDialog.showAt(v);
        }
    }

    /**
     * The pickers pass the option's first count as level and its third count as cost.
     */
    private void showCostDialog(int level, int cost) {
        // A code of 0 ends here with no dialog.
        int code = PrivilegeChecker.getNextTierCode(walletInfo, cost);
        // The route is built with the code as its type and a message formatted from the level and
        // the VIP label for the cost.
        if(code != 0) {
            NavRouter.NavContext context = NavRouter.obtain(true);
            context.context = getActivity();
            context.type = code;
            context.pending = true;
            context.url = ResUtils.formatResString(R.string.msg_open_vip_hint, level, VipUtils.getVipLabel(cost, true));
            NavRouter.applyExtras(null, context);
        }
    }

    // Rows are only shown when the user status is 2 and the feature is allowed
    private void setRowVisible(View row, boolean visible) {
        // Every caller in this page passes true, so in practice the row's visibility depends only
        // on this check.
        if(userDetail.status != 2 || !ChannelShield.allowsFeature1010()) {
            row.setVisibility(View.GONE);
        } else {
            row.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
