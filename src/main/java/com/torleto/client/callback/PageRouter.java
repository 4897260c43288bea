/*
 * Callbacks from shared code into the app. It covers navigation to pages, notes, tasks, profiles,
 * sign-in, sharing, URLs and a gallery, plus the login-state notice. It also supplies app-specific
 * values such as icons, tab counts, chat and call modes, view classes and status-bar style.
 * UserSession calls notifyLoginChanged after an automatic login.
 */
package com.torleto.client.callback;

import android.content.Context;

import app.callback.TripleCallback;

import com.torleto.client.entity.config.Note;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.entity.menu.ShareInfo;
import com.torleto.client.entity.menu.SignInInfo;
import com.torleto.client.reward.TaskDetail;
import com.torleto.client.list.PermissionInfo;
import com.torleto.client.list.ProfileInfo;
import com.torleto.client.uiBase.ViewClassType;

import java.util.List;

public interface PageRouter {
    void showSimplePage(Context context, int pageId);
    void showPage(Context context, int pageId, Object data);
    void showListPage(Context context, int pageId, List<UserDetail> data);
    void openForUser(Context context, long itemId);
    void showNote(Context context, Note note);
    void showTaskDetail(Context context, TaskDetail param);
    void showProfile(Context context, ProfileInfo pageInfo);
    void showSignIn(Context context, SignInInfo signInInfo);
    void showShare(Context context, ShareInfo shareInfo);
    void share(Context context, com.torleto.client.model.Share.ShareInfo shareInfo);
    void showContent(Context context, Object obj);
    void openUrl(Context context, String url);
    void openUrl(Context context, String url, String title, int source);
    void openGallery(Context context, List<PermissionInfo> galleryInfo, TripleCallback callback);
    void notifyLoginChanged(boolean loggedIn);
    int getAppIcon();
    int getSmallIcon();
    int getTabCount();
    int getTabIndex(int index);
    void onUnhandledLink(Context context);
    int getChatMode(long id1, long id2);
    Class<?> getViewClass(ViewClassType type);

    void refresh();
    /** Called last when the user logs out: shows the login screen. */
    void onLogout();
    boolean isStatusBarDarkFont();
    /** A colour resource id. */
    int getStatusBarColor();

    int getCallMode();
    /**
     * Result-returning forms of showContent and showSimplePage.
     */
    void showPublish(Context context, Object obj);
    void openMainTab(Context context, int pageId);
}
