package com.torleto.client.callback;

import android.content.Context;

import app.callback.TripleCallback;

import com.torleto.client.l.config.Note;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.list.menu.ShareInfo;
import com.torleto.client.l.menu.SignInInfo;
import com.torleto.client.l.reward.TaskDetail;
import com.torleto.client.list.PermissionInfo;
import com.torleto.client.list.ProfileInfo;
import com.torleto.client.uiBase.ViewClassType;

import java.util.List;

/**
 * Opens pages, dialogs, URLs and galleries from a context, and reports page and tab state.
 */
public interface PageRouter {
    void openPageById(Context context, int pageId);
    void openPageWithData(Context context, int pageId, Object data);
    void openPageWithList(Context context, int pageId, List<UserDetail> data);
    void openDetail(Context context, long itemId);
    void openOrder(Context context, Note note);
    void openDialog(Context context, TaskDetail param);
    void openWebPage(Context context, ProfileInfo pageInfo);
    void openSignIn(Context context, SignInInfo signInInfo);
    void openPicker(Context context, ShareInfo shareInfo);
    void openShare(Context context, com.torleto.client.model.Share.ShareInfo shareInfo);
    /**
     * Takes any object and leaves its meaning to the implementation.
     */
    void openObject(Context context, Object obj);
    void openUrl(Context context, String url);
    void openTitledUrl(Context context, String url, String title, int source);
    void openGallery(Context context, List<PermissionInfo> galleryInfo, TripleCallback callback);
    void notifyLoginChanged(boolean loggedIn);
    int getAppIcon();
    int getTabCount();
    int getTabIndex(int index);
    void openHome(Context context);
    /**
     * Follows the usual compare contract: negative, zero or positive.
     */
    int compareIds(long id1, long id2);
    Class<?> getViewClass(ViewClassType type);

    void refresh();
    boolean isVisible();

    int getCurrentIndex();
    /** Called last when the user logs out: shows the login screen. */
    void onLogout();
    /**
     * Result-returning forms of openObject and openPageById.
     */
    void openObjectForResult(Context context, Object obj);
    void openPageForResult(Context context, int pageId);
}
