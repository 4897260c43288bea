/*
 * Implements PageRouter for this client: lower layers ask through it which page is in front, which
 * classes, icons and resource IDs to use, and to show this app's dialogs. Most show and open
 * methods build a new dialog, bind the given data and show it, keeping no reference. Page state is
 * read from ActivityStackBase and AppManager.mainTab, and notifyLoginChanged writes
 * GloadReceiver.state and broadcasts a service intent.
 */
package com.torleto.client.platform.ui;

import android.content.Context;
import android.content.Intent;

import app.core.AppContext;
import app.callback.TripleCallback;
import app.json.StringUtils;

import com.torleto.client.R;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.AppManager;
import com.torleto.client.callback.PageRouter;
import com.torleto.client.list.PermissionInfo;
import com.torleto.client.list.ProfileInfo;
import com.torleto.client.entity.config.Note;
import com.torleto.client.reward.LevelInfo;
import com.torleto.client.reward.RewardList;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.model.Share.ShareInfo;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.GloadReceiver;
import com.torleto.client.platform.ImSessionManager;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.MainTabUI;
import com.torleto.client.ui.activity.PhotoAlbumActivity;
import com.torleto.client.ui.activity.UiNewRegisiterGroup;
import com.torleto.client.ui.activity.UiRegisiterGroup;
import com.torleto.client.ui.activity.util.MapLocationSearch;
import com.torleto.client.ui.activity.util.MapLocationShow;
import com.torleto.client.ui.chat.PrivateChatView;
import com.torleto.client.ui.home.HomeTabsView;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.ResIds;
import com.torleto.client.ui.ShareHelper;
import com.torleto.client.uiBase.ClientPage;
import com.torleto.client.uiBase.ViewClassType;
import com.torleto.client.widget.MainBarMenu;
import com.torleto.client.widget.dialog.ActionDialog;
import com.torleto.client.widget.dialog.AttributeTipDialog;
import com.torleto.client.widget.dialog.NoticeDialog;
import com.torleto.client.widget.dialog.ShareNoticeDialog;
import com.torleto.client.widget.dialog.RechargeDialog;
import com.torleto.client.widget.dialog.RewardDialog;
import com.torleto.client.widget.dialog.SignInDialog;
import com.torleto.client.widget.dialog.TaskRewardDialog;
import com.torleto.client.widget.dialog.TodayFateDialog;
import com.torleto.client.widget.dialog.UserCardDialog;
import com.torleto.client.widget.dialog.UserCardDialog2;
import com.torleto.client.widget.dialog.WebViewDialog;
import com.torleto.client.widget.permission.PermissionDialog;
import com.torleto.platform.enums.ActivityStatus;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.tools.AppLogs;

import java.util.List;

public class PlatformBridge implements PageRouter {
    @Override
    public int getChatMode(long userId, long targetUserId) {
        int result = 0;
        List<Object> stack = ActivityStackBase.getInstance()
                .findByClass(PrivateChatView.class);
        if (stack != null && stack.size() > 0) {
            for (Object page : stack) {
                if (((PrivateChatView) page).isSameChat(userId, targetUserId)) {
                    result = ((ClientPage) page).getActivity().status == ActivityStatus.Runing ? 2 : 1;
                    break;
                }
            }
            // The list from findByClass is cleared after the scan, whether or not a match was
            // found.
            stack.clear();
        }
        return result;
    }

    @Override
    public int getCallMode() {
        // Uses the same 0/1/2 scheme as getChatMode. The result is non-zero only when the home view
        // is on its third tab and mainTab also reports that tab selected.
        if (AppManager.mainTab != null) {
            HomeTabsView tabs = AppManager.mainTab.getHomeTab();
            if (tabs != null && tabs.isOnThirdTab() && AppManager.mainTab
                    .isThirdTabSelected()) {
                int alpha = tabs.getActivity().status == ActivityStatus.Runing ? 2 : 1;
                return alpha;
            }
        }
        return 0;
    }

    @Override
    public void onLogout() {
        // Each caller of LoginSession.logoutAndClear opens the login screen itself (open_login).
    }

    @Override
    public void refresh() {
        // Only acts when the main bar menu is on its chat tab; it then sends event 169 carrying
        // the tab index TagNavigator gives for open_main_me.
        if (AppManager.mainTab != null) {
            MainBarMenu menu = AppManager.mainTab.getMainBarMenu();
            if (menu != null && menu.isChatTab()) {
                Intent data = new Intent();
                data.putExtra("nofince", 171);
                data.putExtra("type", TagNavigator
                        .getTabIndex(ServerTag.open_main_me));
                EventBus.getInstance().send(169, data);
            }
        }
    }

    @Override
    public int getAppIcon() {
        // getSmallIcon returns the same resource, so both icons change together.
        return ResIds.getIconRes();
    }

    @Override
    public int getSmallIcon() {
        return ResIds.getIconRes();
    }

    @Override
    public void openMainTab(Context activity, int style) {
        // Delegates to DialogUtils with the caller's context and style unchanged.
        DialogUtils.openMainTab(activity, style);
    }

    @Override
    public void showPublish(Context context, Object data) {
        RewardDialog dialog = new RewardDialog(context);
        // RewardList binds reward info and TaskDetail binds the bonus.
        if (data instanceof RewardList)
            dialog.bindRewardInfo((RewardList) data);
        else if (data instanceof TaskDetail)
            dialog.bindRewardBonus((TaskDetail) data);
        dialog.show();
    }

    @Override
    public void share(Context context, ShareInfo object) {
        // Sends the invite share through ShareHelper; this bridge adds nothing to the ShareInfo.
        ShareHelper.shareInvite(context, object);
    }

    @Override
    public void onUnhandledLink(Context context) {
        // Links the caller could not handle end in DialogUtils' error dialog.
        DialogUtils.showErrorDialog(context);
    }

    @Override
    public void openForUser(Context context, long userId) {
        // UserCardDialog2 takes only the id, unlike showProfile, which passes a full ProfileInfo
        // to UserCardDialog.
        UserCardDialog2 dialog = new UserCardDialog2(context);
        dialog.setUser(userId);
        dialog.show();
    }

    @Override
    public void openUrl(Context context, String url) {
        // The url becomes the dialog's title; constructor argument 1 sets this form apart from the
        // four-argument overload, which uses 2.
        RechargeDialog rechargeDialog = new RechargeDialog(context, 1);
        rechargeDialog.setTitle(url);
        rechargeDialog.show();
    }

    @Override
    public void openUrl(Context context, String url, String title, int type) {
        RechargeDialog rechargeDialog = new RechargeDialog(context, 2);
        // NavRouter passes its url (a whole notice) and title (what needs the level): a notice is
        // shown as it is; with none, the title is put into vip_tip3 with the name of the level type.
        if (StringUtils.isEmpty(url))
            rechargeDialog.updateBalanceInfo(type, title);
        else
            rechargeDialog.updateBalanceText(type, url);
        rechargeDialog.show();
    }

    @Override
    public void showPage(Context context, int type, Object obj) {
        TaskRewardDialog dialog = new TaskRewardDialog(context, type);
        // Unmatched or null data still shows an unbound dialog, as in showPublish.
        if (obj instanceof LevelInfo)
            dialog.showExpReward((LevelInfo) obj);
        else if (obj instanceof TaskDetail)
            dialog.showItemReward((TaskDetail) obj);
        dialog.show();
    }

    @Override
    public void showTaskDetail(Context context, TaskDetail task) {
        // Unlike showPublish there is no type check; the TaskDetail is bound as given.
        AttributeTipDialog dialog = new AttributeTipDialog(context);
        dialog.bindRewardInfo(task);
        dialog.show();
    }

    @Override
    public void showSignIn(Context context, SignInInfo data) {
        // Each call builds a fresh SignInDialog bound to the given info.
        SignInDialog dialog = new SignInDialog(context);
        dialog.bindData(data);
        dialog.show();
    }

    @Override
    public void showShare(Context context, com.torleto.client.entity.menu.ShareInfo data) {
        // Takes the menu entity's ShareInfo, so the full name is needed here because the import
        // names the model ShareInfo used by share.
        ShareNoticeDialog dialog = new ShareNoticeDialog(context);
        dialog.bindData(data);
        dialog.show();
    }

    @Override
    public void showProfile(Context context, ProfileInfo data) {
        UserCardDialog dialog = new UserCardDialog(context);
        dialog.setUserInfo(data);
        dialog.show();
    }

    @Override
    public void showNote(Context act, Note data) {
        // Notes open in a WebViewDialog configured by setParams.
        WebViewDialog dialog = new WebViewDialog(act);
        dialog.setParams(data);
        dialog.show();
    }

    @Override
    public void showListPage(Context context, int type, List<UserDetail> list) {
        // type goes to the TodayFateDialog constructor and the list is set as its items.
        TodayFateDialog dialog = new TodayFateDialog(context, type);
        dialog.setItems(list);
        dialog.show();
    }

    @Override
    public void showContent(Context context, Object data) {
        // Any object may be passed; NoticeDialog.bindData receives it unchecked.
        NoticeDialog dialog = new NoticeDialog(context);
        dialog.bindData(data);
        dialog.show();
    }

    @Override
    public void showSimplePage(Context context, int type) {
        // Needs no data: the type alone sets up the ActionDialog.
        new ActionDialog(context, type).show();
    }

    @Override
    public Class<?> getViewClass(ViewClassType viewType) {
        // MapLocationSelect maps to MapLocationSearch; every other case returns the class of the
        // same name. Types without a case give null, which callers must handle.
        switch (viewType) {
            case MainTabUI:
                return MainTabUI.class;
            case PhotoAlbumActivity:
                return PhotoAlbumActivity.class;
            case UiNewRegisiterGroup:
                return UiNewRegisiterGroup.class;
            case UiRegisiterGroup:
                return UiRegisiterGroup.class;
            case MapLocationSelect:
                return MapLocationSearch.class;
            case MapLocationShow:
                return MapLocationShow.class;
            default:
                return null;
        }
    }

    @Override
    public void notifyLoginChanged(boolean data) {
        // Logs the flag, calls getInitializedInstance and discards the result, and on true
        // broadcasts the app service intent with start and main set; GloadReceiver.state becomes 3
        // either way.
        AppLogs.logWarning("backgroundLoginGoServer:"
                + (data ? "true" : "false"));
        ImSessionManager.getInitializedInstance();
        if (data) {
            Intent intent = new Intent(BRExt.ACTION_APP_SERVICE);
            intent.putExtra("nofince", 170);
            intent.putExtra("start", true);
            intent.putExtra("main", true);
            BRExt.sendAuthenticated(AppContext.getApplication(), intent);
        }
        GloadReceiver.state = 3;
    }

    @Override
    public void openGallery(Context activity, List<PermissionInfo> data,
                            TripleCallback listener) {
        // The permission items and listener go to PermissionDialog as given; this bridge does not
        // look at the callback's results.
        PermissionDialog dialog = new PermissionDialog(activity);
        dialog.setItems(data);
        dialog.setListener(listener);
        dialog.show();
    }

    @Override
    public int getTabCount() {
        // Returns the resource ID of the page_range array, not a number of tabs.
        return R.array.page_range;
    }

    @Override
    public int getTabIndex(int type) {
        // Maps type codes to menu item IDs, e.g. 70 to menu_item_03 and 72 to menu_item_01; any
        // other type returns 0.
        switch (type) {
            case 70:
                return R.id.menu_item_03;
            case 71:
                return R.id.menu_item_02;
            case 72:
                return R.id.menu_item_01;
            case 73:
                return R.id.menu_item_04;
            default:
                return 0;
        }
    }

    @Override
    public int getStatusBarColor() {
        // Light bar, matching the dark status icons below.
        return R.color.white;
    }

    @Override
    public boolean isStatusBarDarkFont() {
        return true;
    }
}
