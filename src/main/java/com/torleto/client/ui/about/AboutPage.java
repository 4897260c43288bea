/*
 * Shows the About screen: version, company and contact rows filled from an about record, plus a
 * settings list whose fourth row checks for and downloads client updates. The constructor inflates
 * the layout, binds views, starts a TaskQueue that paints any cached about JSON first and then
 * refreshes it from the server, and wires click listeners. Each TaskListener here branches on
 * fromHandler: the pass with fromHandler false does the requests and posts one result Task, and
 * the pass with fromHandler true applies that result to the views. Update state lives in
 * upgradeInfo, which either the about response or an explicit check sets, and downloads report
 * back through Handler messages 10001, 10002 and 10003.
 */
package com.torleto.client.ui.about;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.json.JsonUtils;
import app.json.StringUtils;
import app.net.DownloadTask;
import app.net.NetworkUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.R;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.model.overt.ClientUpgrateInfo;
import com.torleto.client.net.ApiRequests;
import com.torleto.client.net.ApiResponse;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.tools.TextTagContext.TextTagUtils;
import com.torleto.client.tools.appNewTip.AppNewTipManager;
import com.torleto.client.tools.appNewTip.AppNewTipType;
import com.torleto.client.ui.activity.UiProperty;
import com.torleto.client.ui.AppUpgrader;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.widget.dialog.LoadingDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppInstaller;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;

/**
 * 关于
 *
 */
public class AboutPage extends ClientPage {
    /**
     * Text-file directory for user media; field initializers run before the constructor body, so
     * aboutInfoPath is ready when loadAboutInfo runs.
     */
    private String mediaDir = MediaManager.getDir(MediaManager.MediaModel.USER, MediaManager.FileType.Text);
    /**
     * Cache file for the about response, named with the channel suffix so each channel keeps its
     * own copy.
     */
    private String aboutInfoPath = mediaDir + ChannelShield.appendChannelSuffix("about.info");
    /**
     * Sampled once when loading starts; if a cached copy existed, a failed refresh shows no error
     * because the cached data is already on screen.
     */
    private boolean hasCachedInfo = false;

    UiProperty activity;

    private TextView versionText;
    private TextView companyText;
    private TextView sinaText;
    private TextView emailText;
    private TextView weixinText;
    private TextView qqText;
    private TextView agreementText;
    private SettingListView settingList;

    public AboutPage(UiProperty activity)
    {
        super((Context) activity);
        this.activity = activity;

        // The layout must be inflated before findView is used in initViews.
        inflateLayout(R.layout.page_about);

        initViews();

        // Runs after initViews because the load callbacks write into the text views and the
        // setting list.
        loadAboutInfo();

        bindClickListeners();
    }

    /**
     * Binds the text views and builds the four setting rows; ids 1 to 4 are the codes later passed
     * to listListener.onCode.
     */
    private void initViews(){
        versionText = (TextView) findView( R.id.versionText );
        companyText = (TextView) findView( R.id.companyText );
        sinaText = (TextView) findView( R.id.sinaText );
        emailText = (TextView) findView( R.id.emailText );
        weixinText = (TextView) findView( R.id.weixinText );
        qqText = (TextView) findView( R.id.qqText );
        agreementText = (TextView) findView(R.id.agreementText);

        settingList = (SettingListView) findView( R.id.setting_list );
        settingList.setIconPadding(8, 8);
        // listListener is a field initializer, so it is already assigned when the constructor
        // reaches this line.
        settingList.clickListener = listListener;
        settingList.flatBackground = false;
        settingList.arrowVisible = false;

        ArrayList<ItemViewInfo> infos = new ArrayList<ItemViewInfo>(4);
        infos.add( new ItemViewInfo(1, ResUtils.getString(R.string.top_menu_intro), 0, false));
        infos.add( new ItemViewInfo(2, ResUtils.getString(R.string.top_menu_function), 0, false));
        infos.add( new ItemViewInfo(3, ResUtils.getString(R.string.txt_new_user_guide), 0, false));

        ItemViewInfo infoTmp;
        // Row 4 shows a new-version tip only while AppNewTipManager marks the update tip visible;
        // the tip text is requested with the current version name, and a hidden tip leaves the row
        // text empty.
        boolean versionTipVisible = AppNewTipManager.isVisible( AppNewTipType.Set_About_Update );
        String updateVersion = versionTipVisible ? AppNewTipManager.getTipText(AppNewTipType.Set_About_Update, DialogUtils.getVersionName()) : "";
        infoTmp = new ItemViewInfo(4, ResUtils.getString(R.string.top_menu_update),updateVersion, 0, versionTipVisible, false);
        infos.add( infoTmp);

        settingList.setItems( infos, 1 );
    }

    /**
     * Starts a queue whose two consumers are both aboutInfoCallback; its onTaskDone handles both
     * passes.
     */
    private void loadAboutInfo(){
        hasCachedInfo = MediaFileUtil.exists(aboutInfoPath);

        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(aboutInfoCallback, aboutInfoCallback);
        taskQueue.start();
    }
    LoadingDialog progressDialog;

    /**
     * Creates the loading dialog lazily and reuses that one instance for every later show, title
     * change and cancel.
     */
    LoadingDialog getProgressDialog(){
        if( progressDialog == null )
            progressDialog = new LoadingDialog(activity);

        return progressDialog;
    }
    private TaskListener aboutInfoCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Worker pass: reads the cache, requests the server and posts one result Task; the
            // else branch is the handler pass that consumes it.
            if (!task.fromHandler) {
                // show the cached copy first, then refresh it from the server
                if (MediaFileUtil.exists(aboutInfoPath)) {
                    JSONObject jsonObj = JsonUtils.parseObject(MediaFileUtil.readText(aboutInfoPath));
                    if (jsonObj != null) {
                        // Cached data goes to aboutInfoHandler as what 1 rather than to the views
                        // directly, and is painted with fromCache true so it cannot set
                        // upgradeInfo.
                        aboutInfoHandler.sendMessage(aboutInfoHandler.obtainMessage(1, jsonObj));
                    }
                }

                ApiResponse res = ApiRequests.requestAbout();
                if (res.responded) {
                    if (res.isOk()) {
                        // Replaces the cache with the raw response text so the next page open can
                        // paint it before the network answers.
                        if( MediaFileUtil.exists(aboutInfoPath) )
                            MediaFileUtil.delete(aboutInfoPath);

                        MediaFileUtil.mkdirs( mediaDir );
                        MediaFileUtil.writeText(aboutInfoPath, res.result);
                        // Success result: tag true, key holding the response data as a JSONObject
                        // for fillAboutInfo.
                        task.getOwnerQueue().addResult(new Task(true, res.getData()));
                    } else {
                        // Failure result: tag false, key holding a displayable message; the
                        // not-responded branch below carries the raw result text instead.
                        task.getOwnerQueue().addResult(new Task(false, res.getMessage()));
                    }
                } else {
                    task.getOwnerQueue().addResult(new Task(false, res.result));
                }
                task.getOwnerQueue().cancel();
            } else {
                // Tag true means the key is the fresh about JSON; it is painted with fromCache
                // false, which may also detect an available upgrade.
                if (task.getTag().equals(true)) {
                    JSONObject jsonRes = (JSONObject) task.getKey();
                    fillAboutInfo(jsonRes, false);
                } else {
                    if (!hasCachedInfo)
                        activity.showMessage(task.getKey().toString());
                }
            }
        }
    };

    /**
     * Serves two sources: what 1 from the cache read, and 10001, 10002 and 10003 from the
     * DownloadTask started in showUpdateDialog.
     */
    private Handler aboutInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        // Exceptions from painting cached data are swallowed; the server refresh
                        // repaints afterwards when it succeeds.
                        fillAboutInfo((JSONObject) msg.obj, true);
                    } catch (Exception e) {
                    }
                    break;

                case 10001:
                    getProgressDialog().setTitle(ResUtils.format(R.string.dlg_msg_pls_waiting, new Object[]{}));
                    break;

                case 10002:
                {
                    getProgressDialog().cancel();
                    getProgressDialog().cancel();

                    // Keeps the string from the download message so the install button's listener
                    // can pass it to AppInstaller.install after the dialog is picked.
                    copyText = (String)msg.obj;
                    SelectDialog2 pickDialog = new SelectDialog2(activity);
                    pickDialog.setTitle(R.string.err_prpt_update_hint);
                    pickDialog.setBodyTextRes(R.string.downloadding_context);
                    pickDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                        @Override
                        public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag1, Object tag2) {
                            if(pick.equals(DialogPick.ok))
                            {
                                AppInstaller.install( activity, copyText );
                            }
                        }
                    });
                    pickDialog.show();
                }
                break;

                // Download failed: close the progress dialog and tell the user.
                case 10003:
                    getProgressDialog().cancel();
                    Dialogs.showMessage(activity, ResUtils.getString(R.string.prpt_upgrade_download_fail));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Paints version, company and the four contact rows; only fresh server data (fromCache false)
     * may record an upgrade. Any exception is swallowed, so rows painted before it stay set.
     */
    private void fillAboutInfo(JSONObject jsonObj, boolean fromCache) {
        if (jsonObj != null) {
            try {
                // Debug builds append the version code in parentheses, e.g. name 2.1 with code 35
                // reads as 2.1(35) after the label.
                if( AppContext.isDebug() ) {
                    versionText.setText(ResUtils.getString(R.string.app_version) + " " + DialogUtils.getVersionName() + "(" + DialogUtils.getVersionCode() +")");
                }
                else {
                    versionText.setText(ResUtils.getString(R.string.app_version) + " " + DialogUtils.getVersionName());
                }
                companyText.setText(JsonUtils.getString(jsonObj, "company", ""));

                String tagTmp;
                // Each contact row follows one pattern: hide it when the JSON value is empty, show
                // a coloured label, and store the raw value as the view tag for the
                // copy-to-clipboard click.
                tagTmp = JsonUtils.getString(jsonObj, "weixin", "" );
                weixinText.setVisibility( StringUtils.isEmpty( tagTmp ) ? View.GONE : View.VISIBLE );
                TextTagUtils.setColoredText(weixinText, ResUtils.format( R.string.about_tt_weixin, new Object[]{}) , 0 , 4, 0 );
                weixinText.setTag(tagTmp);

                tagTmp = JsonUtils.getString(jsonObj, "qq", "" );
                qqText.setVisibility( StringUtils.isEmpty( tagTmp ) ? View.GONE : View.VISIBLE );
                TextTagUtils.setColoredText(qqText, ResUtils.format( R.string.about_tt_qq, new Object[]{}) , 0 , 5, 0 );
                qqText.setTag(tagTmp);

                tagTmp = JsonUtils.getString(jsonObj, "t_sina", "" );
                sinaText.setVisibility( StringUtils.isEmpty( tagTmp ) ? View.GONE : View.VISIBLE );
                TextTagUtils.setColoredText(sinaText, ResUtils.format( R.string.about_tt_sina, new Object[]{}) , 0 , 5, 0 );
                sinaText.setTag(tagTmp);

                tagTmp = JsonUtils.getString(jsonObj, "email", "" );
                emailText.setVisibility( StringUtils.isEmpty( tagTmp ) ? View.GONE : View.VISIBLE );
                TextTagUtils.setColoredText(emailText, ResUtils.format( R.string.about_tt_email, new Object[]{}) , 0 , 5, 0 );
                emailText.setTag(tagTmp);

                if ( ! fromCache ) {
                    ClientUpgrateInfo tmp = ClientConfigLoader.parseUpgradeInfo(jsonObj, false);
                    // A positive m_updateState means a newer build exists: remember it, turn on
                    // the row 4 tip, show the new version on that row, and persist the tip with
                    // that version.
                    if (tmp.m_updateState > 0) {
                        upgradeInfo = tmp;
                        markNewTip(AppNewTipType.Set_About_Update, settingList, 4, true);
                        settingList.setItemContext(4, upgradeInfo.m_newVersion);
                        AppNewTipManager.setVersionTip(AppNewTipType.Set_About_Update, true, tmp.m_newVersion);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Requires upgradeInfo to be set; both callers assign it before reaching here.
     */
    void showUpdateDialog(){
        SelectDialog2 pickDialog = new SelectDialog2(activity);
        pickDialog.setTitle(R.string.err_prpt_update_hint);
        pickDialog.setBodyText(upgradeInfo.m_desc);
        pickDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag1, Object tag2) {
                if(pick.equals(DialogPick.ok)) {
                    // With storage present, shows a non-cancelable progress dialog and downloads
                    // m_downUrl, routing its messages to aboutInfoHandler; the early return skips
                    // the tip reset below.
                    if( MediaManager.hasSdCard() ) {
                        activity.toggleProgressDialogById(0, true);
                        getProgressDialog().setCancelable(false);
                        getProgressDialog().setTitle(R.string.upgrade_download_hint);
                        getProgressDialog().show();

                        DownloadTask downloadTask = new DownloadTask(upgradeInfo.m_downUrl, aboutInfoHandler);
                        downloadTask.start();
                        return;
                    }
                    else
                        DialogUtils.showToast(activity, R.string.sdcard_not_exist);
                }

                // Reached on cancel or when no SD card exists: the update stays pending, so row 4
                // gets its tip and new-version text back.
                markNewTip( AppNewTipType.Set_About_Update, settingList, 4, true );
                settingList.setItemContext( 4, upgradeInfo.m_newVersion );
            }
        });
        pickDialog.show();
    }

    /**
     * Must run after initViews, as it attaches one shared listener to the five text views bound
     * there.
     */
    void bindClickListeners(){
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch ( v.getId() ){
                    case R.id.agreementText:
                        TagNavigator.navigate( activity, ServerTag.open_agreement, null );
                        break;

                    case R.id.qqText:
                    case R.id.emailText:
                    case R.id.sinaText:
                    case R.id.weixinText:{
                        // Copies the value fillAboutInfo stored as the view tag, not the visible
                        // label text.
                        StringUtils.copyToClipboard(v.getTag().toString());

                        DialogUtils.showToast(activity, R.string.copy_finish);
                    }
                    break;

                    default:
                        break;
                }
            }
        };

        sinaText.setOnClickListener(clickListener);
        emailText.setOnClickListener(clickListener);
        qqText.setOnClickListener( clickListener );
        weixinText.setOnClickListener(clickListener);
        agreementText.setOnClickListener(clickListener);
    }

    /**
     * Set when an about response or an explicit check reports an available update; once set,
     * tapping row 4 opens the dialog without a new check.
     */
    ClientUpgrateInfo upgradeInfo = null;
    /**
     * Receives setting-row ids from settingList; id 1 has no case here, and id 4 needs a network
     * connection before checking for updates.
     */
    CodeCallback listListener = new CodeCallback() {
        @Override
        public void onCode(int code, Object data) {
            switch (code){
                case 2:
                    TagNavigator.navigate( activity, ServerTag.open_function, null );
                    break;

                case 3:
                    TagNavigator.navigate( activity, ServerTag.open_help, null );
                    break;

                case 4:
                    if( !NetworkUtils.isConnected() ) {
                        DialogUtils.showWirelessDialog(activity);
                        return;
                    }

                    checkUpdate(code);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Three routes: AppUpgrader takes over when it can upgrade, reporting through upgradeHandler;
     * a known upgradeInfo opens the dialog directly; otherwise the row tip is cleared and a fresh
     * check runs in a TaskQueue behind a progress dialog.
     */
    private void checkUpdate(int tag){
        if (AppUpgrader.canUpgrade())
        {
            AppUpgrader upgrader = new AppUpgrader();
            new Object() {};
            upgrader.upgrade(activity, upgradeHandler);
        } else {
            if( upgradeInfo != null ) {
                showUpdateDialog();
                return;
            }

            markNewTip( AppNewTipType.Set_About_Update, settingList, tag, false);
            if( !NetworkUtils.isConnected() ) {
                DialogUtils.showWirelessDialog(activity);
                return;
            }
            activity.toggleProgressDialogById(R.string.wait_for_checkupgrade, false);

            TaskQueue taskQueue = new TaskQueue();
            taskQueue.setConsumers(upgradeCallback, upgradeCallback);
            taskQueue.start();
        }
    }

    TaskListener upgradeCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            // Worker pass fetches the upgrade info and wraps it as the result's tag; the handler
            // pass hides the progress dialog and decides what to show.
            if (!task.fromHandler) {
                ClientUpgrateInfo tmp = ClientConfigLoader.getClientUpgradeInfo();
                task.getOwnerQueue().addResult(new Task(tmp));
                task.getOwnerQueue().cancel();
            } else {
                activity.toggleProgressDialog(0, true);
                if (task.getTag() != null) {
                    ClientUpgrateInfo info = (ClientUpgrateInfo) task.getTag();
                    // States 0 and -1, or an empty download URL, count as no upgrade available;
                    // anything else is stored and offered.
                    if (info.m_updateState == 0 || info.m_updateState == -1 || StringUtils.isEmpty(info.m_downUrl)) {
                        Dialogs.showMessage(activity, ResUtils.getString(R.string.err_network_not_upgrade));
                    } else {
                        upgradeInfo = info;
                        showUpdateDialog();
                    }
                }
            }
        }
    };

    /**
     * Shared by both download handlers; holds the string from the latest completed-download
     * message until the install button is picked.
     */
    private String copyText;

    /**
     * Receives AppUpgrader's messages with the same codes as aboutInfoHandler's download cases,
     * but reports failure through showAlert.
     */
    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10001:
                    getProgressDialog().setTitle(ResUtils.format(R.string.dlg_msg_pls_waiting, new Object[]{}));
                    break;

                case 10002:
                {
                    getProgressDialog().cancel();

                    copyText = (String)msg.obj;
                    SelectDialog2 pickDialog = new SelectDialog2(AboutPage.this.activity);
                    pickDialog.setTitle(R.string.err_prpt_update_hint);
                    pickDialog.setBodyTextRes(R.string.downloadding_context);
                    pickDialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                        @Override
                        public void onPick(DialogPick pick, SelectDialog2 dialog, Object tag1, Object tag2) {
                            if(pick.equals(DialogPick.ok))
                            {
                                AppInstaller.install( AboutPage.this.activity, copyText );
                            }
                        }
                    });
                    pickDialog.show();
                }
                break;

                case 10003:
                    getProgressDialog().cancel();
                    showAlert(ResUtils.getString(R.string.prpt_upgrade_download_fail));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * A null message shows an empty body.
     */
    public void showAlert(String message){
        SelectDialog2 alert = new SelectDialog2(activity);
        alert.setIconType(DialogsIco.Logo);
        alert.setTitle(R.string.global_name);
        alert.setBodyText(message == null ? "" : message);
        alert.setButtons(DialogType.ok, null);
        alert.show();
    }

    /**
     * Keeps the list row's tip and AppNewTipManager's stored flag in step; NONE, a null list or a
     * non-positive id leave both unchanged.
     */
    void markNewTip(AppNewTipType aptType, SettingListView sl, int id, boolean flush){
        if(aptType == AppNewTipType.NONE || sl == null || id <= 0) return;

        sl.setItemNewTipVisible(id, Boolean.valueOf(flush));
        AppNewTipManager.setVisible(aptType, flush);
    }

    @Override
    public void create() {

    }

    @Override
    public void init(Object obj) {

    }
}
