/*
 * Runs the about screen: it shows the app version, two policy links and a settings list whose rows
 * carry numeric ids, and checks for a client upgrade when the update row is tapped. The update
 * path goes through checkUpgrade, which either reuses cached upgradeInfo or starts a TaskQueue
 * whose one listener fetches the upgrade info in its non-handler branch and judges it in its
 * handler branch. A positive result is cached in upgradeInfo and shown through showUpdateDialog,
 * which also flags the update row. init must run before any of this, since the list and views are
 * looked up there.
 */
package com.torleto.client.ui.account.security;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.model.overt.ClientUpgrateInfo;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.appNewTip.AppNewTipManager;
import com.torleto.client.tools.appNewTip.AppNewTipType;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.ui.AppUpgrader;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.InstallUtils;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

public class AboutSettingsPage extends DialogBaseController {

    SettingListView settingList;

    private TextView versionText = null;

    public AboutSettingsPage(BaseActivity activity) {
		super(activity);

        MediaManager.getDirectory(MediaManager.MediaModel.USER, MediaManager.FileType.Text);

        // Upgrade progress handler; the instance is not kept.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Each case works on the shared tip dialog; 10002 expects msg.obj to be the
                // download URL as a String, and any other what value is ignored.
                switch (msg.what) {

                    case 10001:
                        getTipDialog().setTitle(ResUtils.formatResString(R.string.message_upgrate,
                                new Object[]{}));
                        break;
                    case 10002:
                        getTipDialog().cancel();
                        // The OK listener reads this field when the user picks, so a later 10002
                        // message arriving before the pick replaces the URL that gets installed.
                        downloadUrl = (String) msg.obj;
                        SelectDialog2 dialog = new SelectDialog2(getContext());
                        dialog.setTitle(R.string.message_upgrate_title);
                        dialog.setBodyTextRes(R.string.message_upgrate_download);
                        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                            @Override
                            public void onPick(DialogPick item, SelectDialog2 dlg, Object o, Object code) {
                                if (item.equals(DialogPick.ok)) {
                                    InstallUtils.installApk(AboutSettingsPage.this.getContext(), downloadUrl);
                                }
                            }
                        });
                        dialog.show();
                        break;
                    case 10003:
                        getTipDialog().cancel();
                        showMessage(ResUtils.getString(R.string.message_upgrade_error));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The row ids set here (3 for contact, 4 for update) are the itemType values settingListener
     * switches on, and 4 is also the index showUpdateDialog flags.
     */
    private void initItems() {

        versionText = (TextView) findView(R.id.version_txt);
        versionText.setText(DialogUtils.getVersionName());

        settingList = (SettingListView) findView(R.id.setting_list);
        settingList.flatBackground = false;
        settingList.clickListener = settingListener;

        ArrayList<ItemViewInfo> items = new ArrayList<>(3);
        items.add(new ItemViewInfo(3, this.getResources().getString(R.string.about_contact_row), 0, false));
        // The update row exists only when the channel allows the version gate; without it, no tap
        // in this list can reach checkUpgrade.
        if(ChannelShield.allowsVersionGate()) {
        	items.add(new ItemViewInfo(4, this.getResources().getString(R.string.setting_update), 0, false));
        }

        settingList.setItems(items, 1);
    }

    private void bindClicks() {

        findView(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutSettingsPage.this.getActivity().finish();
            }
        });


        findView(R.id.setting_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagNavigator.openTag(AboutSettingsPage.this.getContext(), ServerTag.open_agreement, null);
            }
        });
        findView(R.id.setting_agreement2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagNavigator.openTag(AboutSettingsPage.this.getActivity(), ServerTag.appInside_openPrivacyPolicy, null);
            }
        });
    }

    /**
     * Shows msg in a one-button dialog with the logo icon; a null msg becomes an empty body.
     */
    private void showMessage(String msg) {

        SelectDialog2 dlg = new SelectDialog2(getContext());
        dlg.setIconType(DialogsIco.Logo);

        dlg.setTitle(R.string.app_tip);
        dlg.setBodyText(msg == null ? "" : msg);

        dlg.setButtons(DialogType.ok, null);

        dlg.show();
    }

    private String downloadUrl;
    /**
     * Needs upgradeInfo set and init already run, since it reads upgradeInfo.m_newVersion and uses
     * settingList; after handing the info to AppUpgrader it marks row 4 with the new-tip marker
     * and puts the new version text on that row.
     */
    void showUpdateDialog() {

        AppUpgrader upgrader = new AppUpgrader();
        upgrader.checkUpgrade(this.getActivity(), upgradeInfo);

        applyNewTip(AppNewTipType.Set_About_Update, settingList, 4, true);
        settingList.setItemContext(4, upgradeInfo.m_newVersion);
    }


    ClientUpgrateInfo upgradeInfo = null;
    /**
     * Given as both queue consumers, so one listener does both steps: without fromHandler it loads
     * the upgrade info and posts it as a result task; with fromHandler it reads that info back
     * from the task tag.
     */
    private TaskListener upgradeListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (!task.fromHandler) {
                ClientUpgrateInfo info = ClientConfigLoader.getClientUpgradeInfo();

                Task resultTask = new Task(info);
                task.getOwnerQueue().addResult(resultTask);

                task.getOwnerQueue().cancel();
            } else {
                // A null tag means no info came back, and nothing is shown.
                if (task.getTag() == null) {
                    return;
                }
                // This local shadows the field, which is why the field is assigned through
                // AboutSettingsPage.this below.
                ClientUpgrateInfo upgradeInfo = (ClientUpgrateInfo) task.getTag();

                int state = upgradeInfo.m_updateState;
                // States 0 and -1 both count as no upgrade; for example state 1 with a non-empty
                // m_downUrl passes both checks and gets cached.
                if (state == 0 || state == -1) {
                    Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.message_upgrate_none));
                    return;
                }

                String downUrl = upgradeInfo.m_downUrl;
                if (StringUtils.isEmpty(downUrl)) {
                    Dialogs.showTipDialog(getContext(), ResUtils.getString(R.string.message_upgrate_none));
                    return;
                }

                // Only positive results are cached, so after a no-upgrade answer the next tap
                // fetches again, while after a positive one checkUpgrade skips the fetch.
                AboutSettingsPage.this.upgradeInfo = upgradeInfo;
                showUpdateDialog();
            }
        }
    };

    private void checkUpgrade() {
        if(upgradeInfo != null) {
            showUpdateDialog();
        } else {
            TaskQueue queue = new TaskQueue();
            queue.setConsumers(upgradeListener, upgradeListener);
            queue.start();
        }

    }

    @Override
    public void init(Object o) {

        inflateLayout(R.layout.activity_settings_about);
        initItems();
        bindClicks();
    }

    CodeCallback settingListener = new CodeCallback() {

        @Override
        public void onCode(int itemType, Object o) {
            // Row 4 checks connectivity first and shows the wireless dialog instead of starting a
            // fetch when offline.
            if (itemType == 1) {
                TagNavigator.openTag(AboutSettingsPage.this.getContext(), ServerTag.open_function, null);
            } else if (itemType == 3) {
                TagNavigator.openTag(AboutSettingsPage.this.getContext(), ServerTag.open_contact, null);
            } else if (itemType == 4) {

                if (!NetworkUtils.isNetworkAvailable()) {
                    DialogUtils.showWirelessDialog(getContext());
                    return;
                }
                checkUpgrade();
            }
        }

    };

    /**
     * Skips the NONE tip type, a null list and indexes of 0 or below; otherwise the list marker
     * and the AppNewTipManager record are set to the same visible value.
     */
    void applyNewTip(AppNewTipType tipType, SettingListView view, int index, boolean visible) {
        if (tipType == AppNewTipType.NONE || view == null || index <= 0) {
            return;
        }
        view.setItemNewTipVisible(index, visible);
        AppNewTipManager.setTipShown(tipType, visible);
    }

}
