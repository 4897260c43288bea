/*
 * Lets the user choose a city and save it to their profile. init shows the stored location in a
 * one-row setting list. Tapping that row opens the city selector with request code 181, and
 * onActivityResult keeps the chosen id, the shortened name and the id path in fields. The save
 * click sends them through a TaskQueue whose callback runs UserRequests.setUserAlias, then shows
 * the failure text or posts three refresh events and closes the page. cityId stays 0 until a
 * selector result sets it.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.net.NetworkUtils;
import app.json.StringUtils;

import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.CityDao;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.ui.activity.util.CitySelect;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventBus;

import java.util.ArrayList;

public class LocationEditPage extends DialogBaseController {
    SettingListView settingList;
    private TextView titleView;
    private String cityName;
    DialogToast loadingDialog;
    /**
     * Id path from the last accepted selection, sent back to the selector on the next open; null
     * until a selection is accepted.
     */
    private ArrayList<String> cityPath = null;
    /**
     * 0 means no city chosen yet, and saveCity then sends nothing.
     */
    private long cityId = 0L;

    public LocationEditPage(BaseActivity activity) {
        super(activity);
    }

    private void bindClicks() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both views and dispatches on the view id.
                switch (v.getId()) {

                    case 2131296386:
                        getActivity().finish();
                        break;
                    case 2131296389:
                        // Without a network the request is not attempted and the wireless dialog
                        // is shown instead.
                        if (NetworkUtils.isNetworkAvailable())

                            saveCity();
                        else
                            DialogUtils.showWirelessDialog(getActivity());

                        break;
                }
            }
        };
        findView(2131296386).setOnClickListener(clickListener);
        findView(2131296389).setOnClickListener(clickListener);
    }

    private void initViews() {
        titleView = (TextView) findView(2131296394);
        titleView.setText(getResources().getString(2131691496));
        settingList = (SettingListView) findView(2131297737);
        settingList.flatBackground = false;
        // Row clicks report the item code to cityListener, and code 1 opens the selector.
        settingList.clickListener = cityListener;
        ArrayList<ItemViewInfo> items = new ArrayList<>(1);
        // A single row with code 1; showCurrentCity and onActivityResult later set its text
        // through that same code.
        items.add(new ItemViewInfo(1, getResources().getString(2131691496), 0, false));

        settingList.setItems(items, 1);
    }

    CodeCallback cityListener = new CodeCallback() {
        @Override
        public void onCode(int code, Object sender) {
            switch (code) {
                case 1:
                    openCitySelect();

                    break;

            }
        }
    };

    private void openCitySelect() {
        Intent intent = new Intent();
        // The id path from the previous accepted pick is passed back, when one exists.
        if (cityPath != null)
            intent.putStringArrayListExtra("idPath", cityPath);
        intent.putExtra("path", 2);
        // Request code 181 is the one onActivityResult checks before reading the selection.
        ActivityNavigator.getInstance().openForResult(CitySelect.class, getActivity(), intent, 181);
    }

    private void showLoading() {
        // The toast is built once and reused on later saves; cityCallback dismisses it when the
        // result arrives.
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(2131691122));
        }
        loadingDialog.showForSeconds(0);
    }

    private void saveCity() {
        // Without a chosen city the page shows a tip and closes without any request.
        if (cityId != 0) {
            showLoading();
            TaskQueue taskQueue = new TaskQueue();
            // The same listener fills both roles, and onTaskDone tells them apart by
            // task.fromHandler.
            taskQueue.setConsumers(cityCallback, cityCallback);
            taskQueue.start();
        } else {
            Dialogs.showTipDialog(getActivity(), getResources().getString(2131691296));
            getActivity().finish();
        }
    }

    private TaskListener cityCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // In the fromHandler == false call, send the request, hand its result task to the
            // owning queue and cancel the queue; the other branch reads the tag and key of the
            // task it receives.
            if (!task.fromHandler) {

                Task resultTask = UserRequests.setUserAlias(cityId, cityName);
                task.getOwnerQueue().addResult(resultTask);
                task.getOwnerQueue().cancel();
                return;
            } else {

                loadingDialog.dismiss();
                // The Boolean tag marks the outcome: false shows the key as error text, true is
                // success, and a null tag only closes the toast.
                if (task.getTag() != null) {
                    if (task.getTag().equals(false)) {

                        Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                    } else if (task.getTag().equals(true)) {

                        // Each post gets a new Intent, so no two events share one extras object.
                        Intent intent = new Intent();
                        intent.putExtra("nofince", 172);
                        // Three events are sent, each with its own code and nofince value:
                        // 184/172, 189/170 and 172/172.
                        EventBus.getInstance().post(184, intent);
                        intent = new Intent();
                        intent.putExtra("nofince", 170);
                        EventBus.getInstance().post(189, intent);
                        intent = new Intent();
                        intent.putExtra("nofince", 172);
                        EventBus.getInstance().post(172, intent);
                        Dialogs.showTipDialog(getActivity(), getResources().getString(2131691296));
                        getActivity().finish();

                    }
                }
            }
        }

    };


    private void showCurrentCity() {
        String cityCode = UserProfileDao.getSelfLocation();
        if (!StringUtils.isEmpty(cityCode)) {

            // Row code 1 shows the stored location, or a fallback text when none is stored.
            settingList.setItemContext(1, cityCode);
        } else {
            settingList.setItemContext(1, getResources().getString(2131691497));
        }
    }

    @Override
    public void init(Object args) {
        if (!this.checkPermission(1)) {
            getActivity().finish();
            return;
        }
        // Content must be set before initViews, and initViews must run before showCurrentCity and
        // bindClicks because both use views that it finds.
        setContentView(2131493241);
        initViews();

        showCurrentCity();

        bindClicks();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; any other result goes to the base class.
        if (resultCode == -1) {


            if (requestCode == 181 && data != null) {

                cityId = data.getLongExtra("id", 0L);
                cityName = data.getStringExtra("city");
                if (cityName != null) {
                    // Only the part after the first dash is kept, so "A-B" becomes "B" and "A-B-C"
                    // also becomes "B"; a name without a dash stays whole.
                    String[] parts = cityName.split("-");
                    if (parts.length > 1)
                        cityName = parts[1];
                }
                // Only a named pick with a positive id updates the row and the stored path, but
                // cityId has already been kept either way.
                if (cityName != null && cityId > 0) {
                    String parentName = CityDao.getParentName(cityId);
                    // The label is the parent name, a space and the short name; for example,
                    // parent "P" with "A-B" shows "P B".
                    settingList.setItemContext(1, parentName + " " + cityName);
                    cityPath = data.getStringArrayListExtra("idPath");

                }

            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void create() {

        // Dismisses a loading toast still on screen before the base create runs.
        if (loadingDialog != null)
            loadingDialog.dismiss();
        super.create();
    }
}
