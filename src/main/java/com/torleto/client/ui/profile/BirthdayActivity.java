/*
 * Lets the user pick a birthday, shows the age derived from it and saves it. init inflates the
 * layout, then runs initViews, loadData and bindListeners in that order, because the later steps
 * use views that initViews looks up. Tapping list row 1 opens the date picker on birthdayView.
 * Each text change there runs calculateAge and stores the result in selectedBirthday and in the
 * row. Save compares selectedBirthday with originalBirthday and, when they differ, starts a
 * TaskQueue whose single listener both sends the request and handles the outcome.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.PickerHelper;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.client.widget.picker.AreaPicker;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthdayActivity extends DialogBaseController {
    /**
     * Loaded from UserProfileDao in loadData; the save button compares selectedBirthday against it
     * to decide whether a request is needed.
     */
    private String originalBirthday = "";
    /**
     * Set by the text watcher to the age string returned by calculateAge. It stays empty until the
     * text first changes, and while it is empty save skips the request.
     */
    private String selectedBirthday = "";
    DialogToast loadingDialog;
    SettingListView settingList;
    private AreaPicker datePicker;
    private TextView titleView;
    private TextView tipView;
    private TextView birthdayView;

    /**
     * Handles clicks from settingList; only code 1, the single row added in initViews, reacts.
     * datePicker is null until loadData has run, hence the check.
     */
    CodeCallback itemListener = new CodeCallback() {
        @Override
        public void onCode(int code, Object param) {
            switch (code) {
                case 1:
                    if (null != datePicker) {
                        datePicker.show(BirthdayActivity.this.birthdayView);
                        return;
                    }

                    return;
                default:
                    break;
            }
        }
    };

    /**
     * Used as both consumers of the queue built in submitBirthday. With fromHandler false it
     * builds the setUserNote task from the shown text and selectedBirthday, adds it as the queue's
     * result and cancels the queue. With fromHandler true it closes the loading dialog and reads
     * the Boolean tag.
     */
    private TaskListener saveCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                Task result = UserRequests.setUserNote(BirthdayActivity.this.birthdayView.getText().toString(), BirthdayActivity
                        .this.selectedBirthday);
                task.getOwnerQueue().addResult(result);
                task.getOwnerQueue().cancel();
            } else {
                loadingDialog.dismiss();
                if (task.getTag() != null) {
                    // A false tag shows task.getKey() as the message. A tag that is null or not a
                    // Boolean does nothing beyond closing the dialog.
                    if (task.getTag().equals(Boolean.valueOf(false))) {
                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    } else if (task.getTag().equals(Boolean.valueOf(true))) {
                        // On success four events are posted, each with a fresh Intent carrying its
                        // own nofince value, before the tip is shown and the screen closes.
                        Intent msgEvent = new Intent();
                        msgEvent.putExtra("nofince", 173);
                        EventBus.getInstance().post(184, msgEvent);

                        msgEvent = new Intent();
                        msgEvent.putExtra("nofince", 172);
                        EventBus.getInstance().post(176, msgEvent);

                        msgEvent = new Intent();
                        msgEvent.putExtra("nofince", 170);
                        EventBus.getInstance().post(189, msgEvent);

                        msgEvent = new Intent();
                        msgEvent.putExtra("nofince", 172);
                        EventBus.getInstance().post(172, msgEvent);

                        Dialogs.showTipDialog(getActivity(), getResources().getString(2131691296));
                        getActivity().finish();
                    }
                }
            }
        }
    };

    public BirthdayActivity(BaseActivity Activity) {
        super(Activity);
    }

    @Override
    public void init(Object param) {
        // Without permission 1 the screen closes before anything is inflated, so none of the later
        // steps run.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.sub_activity_birthday_edit);
        // Order matters: loadData writes into tipView and settingList, and bindListeners uses
        // birthdayView and settingList, all of which initViews looks up.
        initViews();
        loadData();
        bindListeners();
    }

    private void initViews() {
        this.titleView = (TextView) findView(R.id.topbar_title);
        this.titleView.setText(getResources().getString(2131691492));
        this.birthdayView = (TextView) findView(R.id
                .sub_activity_birthday_edit_TextView_edit);

        this.tipView = (TextView) findView(R.id
                .sub_activity_birthday_edit_TextView_tip);

        SettingListView settingListView = (SettingListView) findView(R.id.sub_profile_setting_list);
        this.settingList = settingListView;
        settingListView.flatBackground = false;
        settingListView.clickListener = this.itemListener;
        // One row with id 1; the same id is used by itemListener and by every setItemContext call
        // in this class.
        ArrayList<ItemViewInfo> items = new ArrayList(1);
        items.add(new ItemViewInfo(1, getResources().getString(2131691492), 0,
                false));
        this.settingList.setItems(items, 1);
    }

    private void bindListeners() {

        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.topBarImageButton_close) {
                    getActivity().finish();
                    return;
                } else if (id == R.id.topBarTextView_save) {
                    // A request is sent only when a non-empty new value differs from the loaded
                    // one. Otherwise save shows the same tip as a successful save and closes, so
                    // pressing save without a change just leaves the screen.
                    if(!BirthdayActivity.this.selectedBirthday.equals(BirthdayActivity.this.originalBirthday) && !BirthdayActivity
                            .this.selectedBirthday.isEmpty()){
                        // Offline, only the wireless dialog is shown and the screen stays open.
                        if(NetworkUtils.isNetworkAvailable()){
                            submitBirthday();
                        }else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                    }else {
                        Dialogs.showTipDialog(getActivity(), getResources().getString(2131691296));
                        getActivity().finish();
                    }


                    return;
                } else {
                    return;
                }
            }
        };



        findView(R.id.topBarImageButton_close).setOnClickListener(listener);
        findView(R.id.topBarTextView_save).setOnClickListener(listener);


        this.birthdayView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // recompute the age on every text change
                String birthdayString = BirthdayActivity.this.birthdayView.getText().toString().trim();
                // Any change to birthdayView, including one made by the picker, refreshes
                // selectedBirthday and the row text.
                selectedBirthday = calculateAge(birthdayString);
                BirthdayActivity.this.settingList.setItemContext(1,selectedBirthday);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });


    }

    private void loadData() {
        tipView.setVisibility(View.VISIBLE);
        // An empty stored value shows a placeholder string in the row instead.
        originalBirthday = UserProfileDao.getSelfCode();
        if (!StringUtils.isEmpty(originalBirthday)) {
            settingList.setItemContext(1, originalBirthday);
        } else {
            settingList.setItemContext(1, getResources().getString(2131691493));
        }
        // The picker is created here, after the views exist; itemListener shows it only once this
        // has run.
        datePicker = PickerHelper.showBirthdayPicker(getActivity());
    }

    /**
     * The loading dialog is shown first; saveCallback dismisses it when the outcome arrives.
     */
    private void submitBirthday() {
        showLoading();
        TaskListener listener = this.saveCallback;
        TaskQueue taskqueue = new TaskQueue();
        taskqueue.setConsumers(listener, listener);
        taskqueue.start();
    }

    private void showLoading() {
        // The dialog is built once and reused on later saves.
        if (this.loadingDialog == null) {
            this.loadingDialog = new DialogToast(getActivity(), false);
            this.loadingDialog.setIcon(DialogsIco.LoadIng);
            this.loadingDialog.setText(getResources().getString(2131691122));
        }
        this.loadingDialog.showForSeconds(0);
    }

    @Override
    public void create() {
        // loadingDialog exists only after a save has started, hence the null check.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
        super.create();
    }

    /**
     * Expects text of the form year-month-day joined by hyphens, and each part goes through
     * Integer.parseInt. The age is the year difference, less one when this year's birthday has not
     * come yet, floored at 0. Example: a year difference of 30 with a birth month later than the
     * current month gives 29.
     */
    public String calculateAge(String strDate) {
        Calendar calendar = Calendar.getInstance();
        int nowYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare it with the one-based month in
        // the text.
        int nowMonth = calendar.get(Calendar.MONTH) + 1;
        int nowDayOfMonth =   calendar.get(Calendar.DAY_OF_MONTH);
        String [] temp = strDate.split("-");
        int yearOfBirth = Integer.parseInt(temp[0]);
        int monthOfBirth = Integer.parseInt(temp[1]);
        int dayOfBirth = Integer.parseInt(temp[2]);
        int age = nowYear - yearOfBirth;
        int age2 =  nowMonth - monthOfBirth ;
        int age3 =  nowDayOfMonth - dayOfBirth;
        // The birthday has not come yet this year when the birth month is later, or when the month
        // is the same and the birth day is later.
        if (age2 < 0 || (age2 == 0 && age3 < 0)) {
            age--;
        }
        // A birth year in the future, or the current year before the birthday, gives 0 or less,
        // and every such result becomes 0.
        if (age <= 0) {
            age = 0;
        }
        return String.valueOf(age);
    }
}
