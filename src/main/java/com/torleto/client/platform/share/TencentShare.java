/*
 * Shares links to QQ and Qzone and starts QQ login through the Tencent SDK, using the app id from
 * AppContext's dataProvider. A new SDK instance is created on every call. One lazily created
 * instance holds two listeners: a successful share posts an Intent to EventPipe, and a cancelled
 * login posts another; other outcomes do nothing. Both share methods put the same title, summary
 * and target URL into a Bundle. They differ only in req_type and in the key used for the default
 * icon file when no icon is given.
 */
package com.torleto.client.platform.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppContext;
import app.json.StringUtils;
import app.net.DownloadTask;

import com.torleto.platform.events.piping.EventPipe;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * qq分享类
 *
 */
public class TencentShare {
    private static TencentShare instance;

    //创建监听器，实现监听事件
    EmptyUiListener shareListener = new EmptyUiListener() {
        @Override
        public void onCancel() {
            super.onCancel();
            //分享取消
        }

        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
            //分享成功
            Intent intent = new Intent();
            // The extra value and the event code are fixed numbers that EventPipe subscribers
            // match on.
            intent.putExtra("nofince", 170);
            EventPipe.getInstance().post(193, intent);
        }

        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
            //分享出错
        }

    };
    private EmptyUiListener loginListener = new EmptyUiListener() {
        @Override
        public void onCancel() {
            super.onCancel();
            //广播登录取消事件
            Intent intent = new Intent();
            // Only a cancelled login is broadcast; completion and errors are ignored here.
            intent.putExtra("nofince", 173);
            EventPipe.getInstance().post(170, intent);
        }

        @Override
        public void onComplete(Object response) {
            super.onComplete(response);
        }

        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
        }
    };

    /**
     * 分享到QQ空间
     *
     * @param activity
     * @param iconPath
     * @param link
     * @param title
     * @param content
     */
    public void shareToQzone(Activity activity, String iconPath, String link, String title, String content) {
        Tencent mTencent = Tencent.createInstance(AppContext.getInstance().dataProvider.qqAppId, activity);
        final Bundle params = new Bundle();
        params.putInt("req_type", 0);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", link);
        // Without an icon, a default icon is saved to a file and its path is passed as
        // imageLocalUrl; a given icon goes under imageUrl.
        if (StringUtils.isEmpty(iconPath)) {
            //未传图标时使用默认图标
            params.putString("imageLocalUrl", DownloadTask.saveIconToFile());
        } else {
            params.putString("imageUrl", iconPath);
        }
        mTencent.shareToQzone(activity, params, shareListener);
    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static TencentShare getInstance() {
        if (instance != null) return instance;
        instance = new TencentShare();
        return instance;

    }

    /**
     * 分享到QQ
     *
     * @param activity
     * @param iconPath
     * @param link
     * @param title
     * @param content
     */
    public void shareToQQ(Activity activity, String iconPath, String link, String title, String content) {
        Tencent mTencent = Tencent.createInstance(AppContext.getInstance().dataProvider.qqAppId, activity);
        final Bundle params = new Bundle();

        params.putInt("req_type", 1);
        params.putString("title", title);//标题
        params.putString("summary", content);//摘要
        params.putString("targetUrl", link);//目标url
        // Unlike shareToQzone, the default icon path also goes under imageUrl.
        if (StringUtils.isEmpty(iconPath)) {
            //未传图标时使用默认图标
            params.putString("imageUrl", DownloadTask.saveIconToFile());
        } else {
            params.putString("imageUrl", iconPath);
        }
        mTencent.shareToQQ(activity, params, shareListener);

    }

    /**
     * qq第三方登录
     *
     * @param activity
     */
    public void login(final Activity activity) {
        Tencent mTencent = Tencent.createInstance(AppContext.getInstance().dataProvider.qqAppId, activity);
        // The SDK instance is created on the calling thread, but login itself runs on the
        // activity's UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTencent.login(activity, "all", loginListener);
            }
        });

    }
}
