/*
 * Shows and edits profile values in a list of up to six rows, saving each change made with an
 * option picker. init inflates the layout, fills the list, loads the current values from
 * UserProfileDao and the option lists from OptionLists, wires the close button and registers a
 * listener for event 184. Each picker selection sets a field and pickerType, then starts a
 * TaskQueue whose saveCallback picks the request by pickerType and, on success, updates the
 * matching row and posts event 184 with 177. Rows 1 and 5 open other screens, and the 177 listener
 * refreshes those rows from storage.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.api.UserRequests;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.options.OptionLists;
import com.torleto.client.list.CurrentUser;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.list.UserCandidate;
import com.torleto.client.storage.OccupationCache;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.client.widget.picker.OptionPicker;
import com.torleto.client.widget.picker.OptionPicker.Builder;
import com.torleto.client.widget.picker.OptionPicker.OnOptionsSelectListener;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class BodyInfoActivity extends DialogBaseController {
    /**
     * Profile read from UserProfileDao in loadUserData and read again when the 177 event arrives.
     */
    CurrentUser userInfo = null;
    private OptionPicker heightPicker;
    private OptionPicker weightPicker;
    private OptionPicker jobPicker;
    private OptionPicker bustPicker;
    private String location = "";
    private long locationId = 0;
    private int heightCm = 0;
    /**
     * Kept in kilograms with half steps; storage and requests use twice this value. Example: a
     * stored weight of 121 gives 60.5 here and is sent back as 121.
     */
    private double weightKg = 0.0;
    /**
     * An index into jobOptions, not a value; it is sent as is and used to look up the row text.
     */
    private int jobIndex = 0;
    private String carInfo = "";
    private int bustNumber = 0;
    /**
     * '\0' means no cup is set; pickBust writes 0 when the first cup option is picked.
     */
    private char bustCup;
    private List<Integer> heightOptions = new ArrayList<>();
    private List<Double> weightOptions = new ArrayList<>();
    private List<String> jobOptions = new ArrayList<>();
    private List<String> bustNumberOptions = new ArrayList<>();
    private List<String> bustCupOptions = new ArrayList<>();
    /**
     * Starting picker positions used when no height or weight is known; pickHeight and pickWeight
     * replace them from the current values.
     */
    private int heightScrollPos = 110;
    private int weightScrollPos = 50;
    /**
     * Which value the pending save is for: 1 height, 2 weight, 3 job index, 7 bust. saveCallback
     * reads it both to build the request and to update the row, so it must be set before the queue
     * starts. Any other value builds a null task.
     */
    private int pickerType = 0;

    SettingListView settingList;

    DialogToast loadingDialog;

    /**
     * Row codes match the ids in initSettingList. Codes 1 and 5 open other screens. Codes 2, 3, 4
     * and 6 build a fresh picker on every tap, with the current value preselected where the
     * builder is given one, and show it.
     */
    CodeCallback itemListener = new CodeCallback() {
        @Override
        public void onCode(int code, Object param) {
            switch (code) {
                case 1:
                    ActivityNavigator.getInstance().open(ViewType.VUserJob, getActivity(), null);
                    return;
                case 2:
                    pickHeight();
                    heightPicker.show();
                    return;
                case 3:
                    pickWeight();
                    weightPicker.show();
                    return;
                case 4:
                    pickJob();
                    jobPicker.show();
                    return;
                case 5:
                    ActivityNavigator.getInstance().open(ViewType.VUserCarInfo, getActivity(), null);
                    return;
                case 6:
                    pickBust();
                    bustPicker.show();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Serves as both consumers of each save queue. With fromHandler false it builds the request
     * for pickerType, adds it as the queue result and cancels the queue. With fromHandler true it
     * closes the loading dialog and reads the Boolean tag.
     */
    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task task2;
                switch (pickerType) {
                    case 1:
                        task2 = UserRequests.setUserLevel(1, heightCm);
                        break;
                    case 2:
                        // Weight is doubled back to the stored half-kilogram integer; the cast
                        // drops any remaining fraction.
                        task2 = UserRequests.setUserLevel(2, (int) (weightKg * 2));
                        break;
                    case 3:
                        task2 =UserRequests.setUserLevel(3, jobIndex);
                        break;
                    case 7:
                        task2 = UserRequests.setUserSex(bustNumber,bustCup);
                        break;
                    default:
                        task2 = null;
                        break;
                }
                task.getOwnerQueue().addResult(task2);
                task.getOwnerQueue().cancel();
            } else {
                loadingDialog.dismiss();
                if (task.getTag() != null) {
                    if (task.getTag().equals(Boolean.valueOf(false))) {

                        // A false tag shows task.getKey() as the message, and the rows keep their
                        // old text.
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());

                    } else if (task.getTag().equals(Boolean.valueOf(true))) {
                        Dialogs.showTipDialog(getActivity(), getResources().getString(2131691296));
                        // The listener set up in registerResultListener handles event 184 with 177
                        // by rereading the profile and refreshing rows 1 and 5.
                        Intent msgEvent = new Intent();
                        msgEvent.putExtra("nofince", 177);
                        EventBus.getInstance().post(184, msgEvent);
                        switch (pickerType) {
                            case 1:
                                SettingListView settingListView = BodyInfoActivity.this.settingList;
                                // This local String shadows the heightCm field; the row text is
                                // the field value plus a unit string.
                                String heightCm = BodyInfoActivity.this.heightCm + getResources().getString
                                        (2131691484);
                                settingListView.setItemContext(2, heightCm);
                                return;
                            case 2:
                                settingList.setItemContext(3, weightKg + getResources().getString(2131691485));
                                return;
                            case 3:
                                // The row shows the option text at jobIndex, so jobOptions must be
                                // filled before any save completes.
                                settingList.setItemContext(4, jobOptions.get(jobIndex));
                                return;
                            case 7:

                                // Same formatting as in loadUserData. Both unset gives a single
                                // placeholder. Otherwise the text is the number or the
                                // placeholder, a comma, then the cup letter with 杯 or the
                                // placeholder. Example: 85 and 'B' give "85,B杯".
                                String bustAndCup = "";
                                if(bustNumber==0 && bustCup=='\0'){
                                    bustAndCup = getResources().getString(R.string
                                            .sub_activity_setting_firm_gift);
                                }else{
                                    if(bustNumber>0){
                                        bustAndCup += bustNumber;
                                    }else{
                                        bustAndCup += getResources().getString(R.string
                                                .sub_activity_setting_firm_gift);

                                    }
                                    if(bustCup!='\0'){
                                        bustAndCup += ","+bustCup+"杯";
                                    }else{
                                        bustAndCup += ","+getResources().getString(R.string
                                                .sub_activity_setting_firm_gift);

                                    }
                                }
                                settingList.setItemContext(6,bustAndCup);


                            default:
                                return;
                        }
                    }
                }
            }
        }
    };

    public BodyInfoActivity(BaseActivity activity) {
        super(activity);
    }

    private void initSettingList() {
        settingList = (SettingListView) findView(2131297739);
        settingList.flatBackground = false;
        settingList.clickListener = itemListener;

        // Rows 1 to 5 are always added; row 6 is added only when the current user's state from
        // CallDataHolder has gender 2.
        ArrayList<ItemViewInfo> items = new ArrayList<>(8);
        items.add(new ItemViewInfo(1, getResources().getString(R.string.sub_activity_body_info_work), 0, false));
        items.add(new ItemViewInfo(2, getResources().getString(R.string.sub_activity_body_info_height), 0, false));
        items.add(new ItemViewInfo(3, getResources().getString(R.string.sub_activity_body_info_weight), 0, false));
        items.add(new ItemViewInfo(4, getResources().getString(R.string.sub_activity_body_info_revenue), 0, false));
        items.add(new ItemViewInfo(5, getResources().getString(R.string.sub_activity_body_info_car), 0, false));
        if (CallDataHolder.getInstance().getUserState(UserSession.userId.longValue()).gender == 2) {
            items.add(new ItemViewInfo(6,getResources().getString(R.string.sub_activity_body_info_bust),0,false));

        }
        settingList.setItems(items, 1);
    }

    /**
     * Listens for event 184 and handles only nofince 177; other values, and data that is not an
     * Intent, are ignored.
     */
    private void registerResultListener() {
        EventRegistry activityResultReceiver = new EventRegistry();
        activityResultReceiver.register(184, new EventListener() {
            @Override
            public void onEvent(Integer eventCode, Object data, Object sender) {
                if (data instanceof Intent) {
                    Intent intent = (Intent) data;
                    int fince = intent.getIntExtra("nofince", -1);
                    switch (fince) {
                        case 177:
                            userInfo = UserProfileDao.getSelfInfo();
                            // Row 1 is built from the occupation for locationId, prefixed by its
                            // parent occupation's name when one is found, then the location. A
                            // missing entry, or an id of 0 or less, shows a fallback string.
                            if (userInfo.locationId > 0) {
                                String typeName = "";
                                UserCandidate OccupationData = OccupationCache.getOccupationById(String.valueOf
                                        (userInfo.locationId));
                                if (OccupationData == null) {
                                    settingList.setItemContext(1, ResUtils.getString(2131691517));
                                } else {
                                    if (OccupationData.parentId > 0) {
                                        UserCandidate typeData = OccupationCache.getOccupationById(String.valueOf
                                                (OccupationData.parentId));
                                        if (typeData != null) {
                                            typeName = typeData.name + " ";
                                        }
                                    }
                                    settingList.setItemContext(1,typeName+OccupationData.name + " "+userInfo.location);
                                }
                            }else{
                                settingList.setItemContext(1, ResUtils.getString(2131691517));

                            }
                            // The carInfo field is refreshed only when the new value is non-empty.
                            if (!StringUtils.isEmpty(userInfo.carInfo)) {
                                carInfo = userInfo.carInfo;
                                settingList.setItemContext(5, userInfo.carInfo);
                            }else{
                                settingList.setItemContext(5,  ResUtils.getString(2131691517));

                            }
                            break;
                    }
                }
            }
        });
        super.registerPipeListener(activityResultReceiver);
    }

    private void initBackButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.topBarImageButton_close == v.getId()) {
                    getActivity().finish();
                }
            }
        };
        findView(R.id.topBarImageButton_close).setOnClickListener(
                listener);
    }

    @Override
    public void init(Object param) {
        // Without permission 1 the screen closes before inflating, so nothing below runs.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.sub_activity_body_info);
        // Order matters: loadUserData writes into settingList, so the list must exist first.
        initSettingList();
        loadUserData();
        initBackButton();
        registerResultListener();
    }

    private void loadUserData() {
        this.userInfo = UserProfileDao.getSelfInfo();
        this.location = this.userInfo.location;
        this.locationId = this.userInfo.locationId;
        this.heightCm = this.userInfo.heightCm;
        // Storage keeps weight as an integer count of half kilograms; dividing by 2d keeps the
        // half, so 121 becomes 60.5.
        this.weightKg = this.userInfo.weight / 2d;
        this.jobIndex = this.userInfo.jobIndex;
        this.carInfo = this.userInfo.carInfo;
        this.bustNumber = this.userInfo.bustNumber;
        this.bustCup = this.userInfo.bustCup;
        // The options are appended, not replaced. loadUserData is called once, from init, so each
        // list is filled once.
        OptionLists draft = new OptionLists();
        this.heightOptions.addAll(draft.getHeightOptions());
        this.weightOptions.addAll(draft.getWeightOptions());
        this.jobOptions.addAll(draft.getRevenueOptions());

        bustNumberOptions.addAll(draft.getSecrecyAgeOptions());
        bustCupOptions.addAll(draft.getSexCupOptions());

        // Same row-1 text rule as in the 177 listener: parent name, occupation name, then
        // location, or a fallback string.
        if (this.locationId > 0) {
            String typeName = "";
            UserCandidate OccupationData = OccupationCache.getOccupationById(String.valueOf(this.locationId));
            if (OccupationData != null) {
                if (OccupationData.parentId > 0) {
                    UserCandidate typeData = OccupationCache.getOccupationById(String.valueOf(OccupationData
                            .parentId));
                    if (typeData != null) {
                        typeName = typeData.name+" ";
                    }
                }
                settingList.setItemContext(1, typeName+OccupationData.name + " "+this.location);
            }else{
                settingList.setItemContext(1, getResources().getString(R.string.sub_activity_body_info_nodata));
            }
        } else {
            settingList.setItemContext(1, getResources().getString(R.string.sub_activity_body_info_nodata));
        }

        if (this.heightCm > 0) {
            settingList.setItemContext(2, heightCm + "CM");
        } else {
            settingList.setItemContext(2, getResources().getString(R.string.sub_activity_body_info_nodata));
        }

        // Zero means unknown for height, weight and jobIndex, so the row shows a placeholder. For
        // that reason jobIndex 0 never shows the text of option 0 here.
        if (this.weightKg > 0.0) {
            settingList.setItemContext(3, weightKg + "KG");
        } else {
            settingList.setItemContext(3, getResources().getString(R.string.sub_activity_body_info_nodata));
        }
        if (this.jobIndex > 0) {
            settingList.setItemContext(4, jobOptions.get(this.jobIndex));
        } else {
            settingList.setItemContext(4, getResources().getString(R.string.sub_activity_setting_firm_gift));
        }

        if (!StringUtils.isEmpty(this.carInfo)) {
            settingList.setItemContext(5, carInfo);
        } else {
            settingList.setItemContext(5, getResources().getString(R.string.sub_activity_body_info_nodata));
        }

        // Bust text uses the same rule as the success branch of saveCallback; both unset gives a
        // single placeholder.
        String bustAndCup = "";
        if(bustNumber==0 && bustCup=='\0'){
           bustAndCup = getResources().getString(R.string
                   .sub_activity_setting_firm_gift);
        }else{
            if(bustNumber>0){
                bustAndCup += bustNumber;
            }else{
                bustAndCup += getResources().getString(R.string
                        .sub_activity_setting_firm_gift);

            }
            if(bustCup!='\0'){
                bustAndCup += ","+bustCup+"杯";
            }else{
                bustAndCup += ","+getResources().getString(R.string
                        .sub_activity_setting_firm_gift);

            }


        }
        settingList.setItemContext(6,bustAndCup);
    }

    @Override
    public void create() {
        // loadingDialog exists only after a save has started; it is dismissed before the base
        // create runs.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.create();
    }

    private void pickHeight() {
        // The position is the height minus 50, so 170 cm selects index 120. With no height the
        // last position is kept, which starts at 110.
        if (this.heightCm > 0) {
            this.heightScrollPos = this.heightCm - 50;
        }

        Builder builder = new Builder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes heightOptions, the list set on the picker below.
                heightCm = BodyInfoActivity.this.heightOptions.get(options1);
                pickerType = 1;
                // Offline, only the wireless dialog appears and no queue is started.
                if (NetworkUtils.isNetworkAvailable()) {
                    showLoading();
                    TaskQueue taskqueue = new TaskQueue();
                    taskqueue.setConsumers(saveCallback, saveCallback);
                    taskqueue.start();
                } else {
                    DialogUtils.showWirelessDialog(getActivity());
                }
            }
        });

        builder.setCyclic(true);
        builder.setDividerColor(2131099655);
        builder.setItemTextSize(21);
        // The selected index comes from heightScrollPos, set above.
        builder.setSelectedIndex(this.heightScrollPos);
        builder.setLabels(getResources().getString(2131691484), getResources().getString(2131691484),
                getResources().getString(2131691484));
        builder.setTextColor(16777215);
        builder.setOnCancelListener(null);
        heightPicker = builder.build();
        heightPicker.setData(heightOptions);
    }

    private void pickWeight() {
        if (this.weightKg > 0.0) {
            // The position is twice the weight minus 50, so 60.5 kg gives 121 - 50 = 71; the cast
            // drops fractions.
            this.weightScrollPos = (int) ((weightKg * 2) - 50);
        }

        Builder builder = new Builder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The picked Double is stored directly as weightKg; saveCallback doubles it when
                // sending.
                weightKg = BodyInfoActivity.this.weightOptions.get(options1);
                pickerType = 2;
                if (NetworkUtils.isNetworkAvailable()) {
                    showLoading();
                    TaskQueue taskqueue = new TaskQueue();
                    taskqueue.setConsumers(saveCallback, saveCallback);
                    taskqueue.start();
                } else {
                    DialogUtils.showWirelessDialog(getActivity());
                }
            }
        });

        builder.setCyclic(true);
        builder.setDividerColor(2131099655);
        builder.setItemTextSize(21);
        builder.setSelectedIndex(this.weightScrollPos);
        builder.setLabels(getResources().getString(2131691485), getResources().getString(2131691485),
                getResources().getString(2131691485));
        builder.setTextColor(16777215);
        builder.setOnCancelListener(null);
        weightPicker = builder.build();
        weightPicker.setData(weightOptions);
    }

    private void pickJob() {
        Builder builder = new Builder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // The index itself is kept and sent; saveCallback turns it back into text through
                // jobOptions.
                jobIndex = options1;
                pickerType = 3;
                if (NetworkUtils.isNetworkAvailable()) {
                    showLoading();
                    TaskQueue taskqueue = new TaskQueue();
                    taskqueue.setConsumers(saveCallback, saveCallback);
                    taskqueue.start();
                } else {
                    DialogUtils.showWirelessDialog(getActivity());
                }
            }
        });

        builder.setCyclic(true);
        builder.setDividerColor(2131099655);
        builder.setItemTextSize(21);
        // jobIndex is also the preselected position, so the picker opens on the current choice.
        builder.setSelectedIndex(this.jobIndex);
        builder.setTextColor(16777215);
        builder.setOnCancelListener(null);
        jobPicker = builder.build();
        jobPicker.setData(jobOptions);
    }

    private void pickBust() {
        // Two wheels. Index 0 on either wheel means unset and maps to 0 or '\0'. Other bust
        // entries are parsed as integers, and cup entries give their first character.
        Builder builder = new Builder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                if (options1 == 0) {
                    bustNumber = 0;
                } else {
                    // Entries after index 0 must be integer text, because they go through
                    // Integer.parseInt.
                    bustNumber = Integer.parseInt(bustNumberOptions.get(options1));
                }
                if (option2 == 0) {
                    bustCup = 0;
                } else {
                    bustCup = bustCupOptions.get(option2).charAt(0);
                }
                pickerType = 7;
                if (NetworkUtils.isNetworkAvailable()) {
                    showLoading();
                    TaskQueue taskqueue = new TaskQueue();
                    taskqueue.setConsumers(saveCallback, saveCallback);
                    taskqueue.start();
                } else {
                    DialogUtils.showWirelessDialog(getActivity());
                }
            }
        });

        builder.setCyclic(true);
        builder.setDividerColor(2131099655);
        builder.setItemTextSize(21);
        builder.setOffset(0, 0);
        builder.setTextColor(16777215);
        builder.setOnCancelListener(null);
        bustPicker = builder.build();
        // The third list is null; the listener above reads only options1 and option2.
        bustPicker.setData(bustNumberOptions, bustCupOptions, null);
    }

    private void showLoading() {
        // Built once and reused for every later save from any picker.
        if (this.loadingDialog == null) {
            this.loadingDialog = new DialogToast(getActivity(), false);
            this.loadingDialog.setIcon(DialogsIco.LoadIng);
            this.loadingDialog.setText(getResources().getString(2131691122));
        }
        this.loadingDialog.showForSeconds(0);
    }
}
