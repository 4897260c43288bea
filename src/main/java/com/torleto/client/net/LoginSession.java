/*
 * Holds one current login session in a static instance and turns the outcome of account or token
 * login requests into numeric result codes for a CodeCallback. create() releases any earlier
 * session and, in broadcast mode, registers a receiver for the core action. dispatchResult() then
 * either sends an authenticated broadcast, which LoginReceiver maps to callback results, or calls
 * the callback directly. Static helpers finish a login by starting the session and posting events,
 * tear a session down on logout, fill an OpenAppParam from a profile JSON, send or queue count
 * parameters, and open the login screen.
 */
package com.torleto.client.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.core.AppContext;
import app.callback.CodeCallback;
import app.callback.Task;
import app.net.DownloadTask;
import app.net.NetworkUtils;
import app.json.DatabaseHelper;
import app.json.JsonUtils;
import app.json.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.torleto.client.app.ActivityStackBase;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.call.CallStats;
import com.torleto.client.storage.CityDao;
import com.torleto.client.storage.GroupDataManager;
import com.torleto.client.list.RangeFilter;
import com.torleto.client.model.param.OauthParams;
import com.torleto.client.model.param.OpenAppParam;
import com.torleto.client.model.param.ParamsBase;
import com.torleto.client.model.param.SimpleCountParams;
import com.torleto.client.api.RequestHelper;
import com.torleto.client.api.ClientConfigLoader;
import com.torleto.client.api.UserRequests;
import com.torleto.client.platform.BRExt;
import com.torleto.client.platform.im.ImClientInit;
import com.torleto.client.task.TaskFactory;
import com.torleto.client.task.TaskManager;
import com.torleto.client.task.talk.TalkDispatcher;
import com.torleto.client.task.timed.TimedTaskRunner;
import com.torleto.client.timedtask.TimedTaskScheduler;
import com.torleto.client.tools.ImageLoader.ImageLoadHelper;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.NotificationHelper;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;

public class LoginSession {
    /**
     * When true, results travel as a broadcast through LoginReceiver; when false, dispatchResult()
     * calls the callback itself, so the codes 10086, 10087 and 10089 reach onCode() without being
     * mapped.
     */
    boolean broadcastMode = false;
    /**
     * Registered only by create(true, ...) and unregistered by release(); it reads the static
     * instance when each broadcast arrives, so results that come after release() are dropped.
     */
    static class LoginReceiver extends BRExt {
        public LoginReceiver() {}

        /**
         * Returns early if the code extra is missing (-1), there is no current session, or it has
         * no callback. Three internal codes become onResult() calls carrying the pending
         * OpenAppParam, or the OauthParams if no user is pending: 10086 gives 5, 10089 gives 6 and
         * 10087 gives 7. Only 10087 falls back to onCode(7, null) when neither is pending. Any
         * other code is passed to onCode() with the "msg" extra.
         */
        @Override
        public void onReceive(Context context, Intent i) {
            String action = i.getAction();
            // Only results that this process sent (dispatchResult) are reported.
            if (!BRExt.ACTION_CORE.equals(action) || !BRExt.isAuthentic(i)) {
                return;
            }

                int code = i.getIntExtra("nofince", -1);
                if (code == -1)
                    return;
                if (instance == null)
                    return;
                CodeCallback callback = instance.callback;
                if (callback == null)
                    return;

                // Internal result codes are translated into the callback's codes
                String label;
                switch (code) {
                    case 10086:
                        if (instance.pendingUser != null) {
                            instance.callback.onResult(5, instance.pendingUser);
                        } else if (instance.pendingRequest != null) {
                            instance.callback.onResult(5, instance.pendingRequest);
                        }
                        break;
                    case 10089:
                        if (instance.pendingUser != null) {
                            instance.callback.onResult(6, instance.pendingUser);
                        } else if (instance.pendingRequest != null) {
                            instance.callback.onResult(6, instance.pendingRequest);
                        }

                        break;
                    case 10087:
                        if (instance.pendingUser != null) {
                            instance.callback.onResult(7, instance.pendingUser);
                        } else if (instance.pendingRequest != null) {
                            instance.callback.onResult(7, instance.pendingRequest);
                        } else
                            instance.callback.onCode(7, null);
                        break;
                    default:
                        label = i.getStringExtra("msg");
                        callback.onCode(code, label);
                        break;
                }
            }
    }

    /**
     * Not read or written anywhere in this class.
     */
    public static boolean pendingLogin = false;
    LoginReceiver receiver = null;
    public CodeCallback callback = null;
    /**
     * Set by loginByToken() when the token flow needs a follow-up step. It is the payload of the
     * mapped results when pendingUser is null.
     */
    private OauthParams pendingRequest = null;
    /**
     * Assigned inside loginByToken() conditions from the request's key. It takes precedence over
     * pendingRequest in LoginReceiver.
     */
    private OpenAppParam pendingUser = null;
    public String account = null;
    public String password = null;
    /**
     * Set to true at the start of each login and by logoutAndClear(). Cleared by dispatchResult()
     * and by the 10086 branch of loginByToken().
     */
    public static boolean busy = false;
    static LoginSession instance = null;

    /**
     * Releases any earlier session before building the new one, so only one receiver is ever
     * registered. Example: create(true, cb) after create(true, old) unregisters the old receiver
     * first and then registers a fresh one with priority 100. Returns the new instance.
     */
    public static LoginSession create(boolean assignGlobal, CodeCallback callback) {
        LoginSession.release();
        instance = new LoginSession();

        instance.broadcastMode = assignGlobal;
        instance.callback = callback;

        if (assignGlobal) {
            if (instance.receiver == null) {
                instance.receiver = new LoginReceiver();
                IntentFilter filter = new IntentFilter(BRExt.ACTION_CORE);
                filter.setPriority(100);
                AppContext.getApplication().registerReceiver(instance.receiver, filter);
            }
        }
        return getInstance();
    }

    /**
     * Tries to prepare the param with a null handler if it is not prepared yet. If it is prepared
     * afterwards, it sets state 2, resets current to original and commits. Returns the commit's
     * Boolean tag, or false if preparation did not succeed.
     */
    public static boolean sendParam(SimpleCountParams param) {
        if (!param.isPrepared()) {
            RequestHelper.requestWithHandler((ParamsBase) param, (Handler) null);
        }
        if (param.isPrepared()) {
            param.setState(2);
            param.setCurrent(param.getOriginal());
            if ((Boolean) UserRequests.commitParam(param).getTag()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears credentials, callback and pending params, then unregisters the receiver. Any
     * exception is logged, and the static instance is set to null outside the try, so it is
     * dropped even when unregistering fails.
     */
    public static void release() {
        if (instance != null) {
            try {
                instance.account = null;
                instance.password = null;
                instance.callback = null;
                instance.pendingRequest = null;
                instance.pendingUser = null;
                if (instance.receiver != null) {
                    AppContext.getApplication().unregisterReceiver(instance.receiver);
                    instance.receiver = null;
                }
            } catch (Exception e) {
                AppLogs.logException(e);
            }
            instance = null;
        }
    }

    public static LoginSession getInstance() {
        return instance;
    }

    /**
     * Returns false on every path; the outcome goes out only through notifyResult() or
     * dispatchResult(). A successful request whose value is Integer 1 reports 10087. Any other
     * success reports 1, schedules timed tasks and starts the session through logoutToLogin(). A
     * failure with value 104 (only when checkImsiChange is set) reports 4, value 100084 reports 6,
     * and anything else reports 2, each with the key's text as the message.
     */
    public boolean loginByAccount(final String account,final String password,boolean reg,boolean checkImsiChange,boolean autoLogin,boolean clear_idea
            ,boolean unbind) {
        busy = true;
        this.account = account;
        this.password = password;
        clearState();

        // The checkImsiChange argument is not forwarded; the fifth argument is always true.
        Task task = UserRequests.doLogin(this,this.account, password,reg,true,autoLogin,clear_idea,unbind);

        if ((Boolean) task.getTag()) {
            if (task.getValue() != null && task.getValue() instanceof Integer) {
                if (((Integer) task.getValue()) == 1) {
                    notifyResult(10087);
                } else {
                    notifyResult(1);
                    TimedTaskRunner.scheduleTask();
                    logoutToLogin();
                }
            } else {
                notifyResult(1);
                TimedTaskRunner.scheduleTask();
                logoutToLogin();
            }
        } else {
            if(checkImsiChange&&task.getValue()!=null&&task.getValue().equals(104)) {
                dispatchResult(4,task.getKey().toString());
            }else if(task.getValue()!=null&&task.getValue().equals(100084)){
                dispatchResult(6,task.getKey().toString());
            }else {
                dispatchResult(2, task.getKey().toString());
            }
        }
        return false;
    }

    /**
     * Always returns false. When the tag and value are true, a true key means full success (1). A
     * false key stores params and reports 10086, with busy already cleared.
     */
    public boolean loginByToken(boolean reg, OauthParams params) {
        busy = true;
        clearState();

        Task task = UserRequests.loginByThirdParty(reg, true, params);

        if ((Boolean) task.getTag()) {
            if ((Boolean) task.getValue()) {
                if ((Boolean) task.getKey()) {
                    notifyResult(1);
                    TimedTaskRunner.scheduleTask();
                    logoutToLogin();
                } else {
                    busy = false;
                    this.pendingRequest = params;
                    notifyResult(10086);
                }
            } else if ((pendingUser = (OpenAppParam) task.getKey()) != null) {
                this.pendingRequest = params;
                notifyResult(10089);
            }
        } else {
            // A failed request whose value is Boolean true still reports 10087, keeping the
            // OpenAppParam key if there is one. Any other failure reports 2 with the key's text,
            // so the key must be non-null here.
            if (task.getValue() != null && task.getValue() instanceof Boolean && (Boolean) task.getValue()) {
                if (task.getKey() instanceof OpenAppParam && (pendingUser = (OpenAppParam) task.getKey()) != null) {
                    this.pendingRequest = params;
                }
                notifyResult(10087);
                return false;
            }
            dispatchResult(2, task.getKey().toString());
        }
        return false;
    }

    /**
     * Acts only on params that need syncing. It marks them as syncing, then tries an immediate
     * send and queues a retry task through TaskManager if that returns false.
     */
    public static void postParam(SimpleCountParams param) {
        if (param != null && param.needsSync()) {
            param.setSyncing(true);
            if (!sendParam(param)) {
                TaskManager.getInstance().addTask(TaskFactory.createParamTask(param));
            }
        }
    }

    /**
     * Success is taken from the Boolean tag of the time sync request made with this token.
     */
    public static boolean verifyToken(String token){
        Task task=ClientConfigLoader.syncTime(token,false);
        if((Boolean)task.getTag()){
            return true;
        }
        return false;
    }

    /**
     * The avatar is downloaded to a new temporary image path, and name holds that local path, or
     * an empty string if the download fails. sex defaults to 0 when missing.
     */
    public static void fillProfileFromWeibo(final JSONObject json,OpenAppParam param) {
        String headUrl=JsonUtils.getString(json, "headUrl");
        DownloadTask downloader = new DownloadTask();
        downloader.setSavePath(MediaManager.newTempImagePath());
        downloader.setUrl(headUrl);
        if(downloader.downloadFile())
            param.name=downloader.getSavePath();
        else
            param.name="";

        param.retryCount=JsonUtils.getInt(json, "sex", 0);

        param.mobile = JsonUtils.getString(json, "nickName");

        // At most one suffix is removed, checked in this order. Example: "杭州市" ends in 市, so
        // lastIndexOf gives 2, which equals length-1, and the result is "杭州". The length guards
        // keep a bare suffix such as "市" from becoming empty.
        String city = JsonUtils.getString(json, "city");
        if (!StringUtils.isEmpty(city)) {
            if (city.length() > 1 && city.lastIndexOf("市") == city.length() - 1)
                city = city.substring(0, city.length() - 1);
            else if (city.length() > 1 && city.lastIndexOf("区") == city.length() - 1)
                city = city.substring(0, city.length() - 1);
            else if (city.length() > 3 && city.lastIndexOf("自治县") == city.length() - 3)
                city = city.substring(0, city.length() - 3);
            else if (city.length() > 3 && city.lastIndexOf("自治州") == city.length() - 3)
                city = city.substring(0, city.length() - 3);
            // Region ids are set only when the stripped name is found. The display text uses the
            // raw province and city fields, not the stripped name.
            RangeFilter filter = CityDao.findByName(city);
            if (filter != null) {
                param.lastLoginTime = filter.pid;
                param.expireTime = filter.id;
                param.nickname = JsonUtils.getString(json, "province") + "-" + JsonUtils.getString(json, "city");
            }
        }

    }

    /**
     * The second avatar URL is used only when the first gives an empty result after signing.
     */
    public static void fillProfileFromQq(final JSONObject json,OpenAppParam param) {
        param.name = ImageLoadHelper.signUrl(JsonUtils.getString(json, "figureurl_qq_2"));
        if (StringUtils.isEmpty(param.name))
            param.name = ImageLoadHelper.signUrl(JsonUtils.getString(json, "figureurl_qq_1"));

        // Only the two exact gender strings map to 1 and 2; any other value leaves retryCount as
        // it was.
        String gender = JsonUtils.getString(json, "gender");
        if (!StringUtils.isEmpty(gender)) {
            if (gender.equals("男"))
                param.retryCount = 1;
            else if (gender.equals("女"))
                param.retryCount = 2;
        }

        param.mobile = JsonUtils.getString(json, "nickname");

        // Uses the same suffix stripping and city lookup as fillProfileFromWeibo().
        String city = JsonUtils.getString(json, "city");
        if (!StringUtils.isEmpty(city)) {
            if (city.length() > 1 && city.lastIndexOf("市") == city.length() - 1)
                city = city.substring(0, city.length() - 1);
            else if (city.length() > 1 && city.lastIndexOf("区") == city.length() - 1)
                city = city.substring(0, city.length() - 1);
            else if (city.length() > 3 && city.lastIndexOf("自治县") == city.length() - 3)
                city = city.substring(0, city.length() - 3);
            else if (city.length() > 3 && city.lastIndexOf("自治州") == city.length() - 3)
                city = city.substring(0, city.length() - 3);
            RangeFilter filter = CityDao.findByName(city);
            if (filter != null) {
                param.lastLoginTime = filter.pid;
                param.expireTime = filter.id;
                param.nickname = JsonUtils.getString(json, "province") + "-" + JsonUtils.getString(json, "city");
            }
        }

    }

    /**
     * Ends the app-level session first, after checkUpload(false), and then tears down chat, timed
     * tasks, IM, group data, databases, the user session, call data and notifications. It leaves
     * busy set to true.
     */
    public static void logoutAndClear() {
        if (AppContext.loginSession != null) {
            AppContext.loginSession.checkUpload(false);
            AppContext.endSession();
        }

        busy = true;
        TalkDispatcher.release();
        TimedTaskScheduler.destroy();
        ImClientInit.getInstance().logout();
        GroupDataManager.reset(2);
        DatabaseHelper.closeDatabases();
        UserSession.clearSession(true);
        CallDataHolder.getInstance().clear();
        NotificationHelper.cancelAllNotifications();
        // All activities are finished before the logout event is posted and the callback's refresh
        // is called last.
        ActivityStackBase.getInstance().finishAll(false);
        // Posts event 175 with extra 169; logoutToLogin() posts the same event id with 168 and
        // login=true.
        CallStats.resetCounts(true);
        Intent intent=new Intent();
        intent.putExtra("nofince", 169);
        EventPipe.getInstance().post(175, intent);
        AppContext.getInstance().callback.onLogout();
    }

    public static void logout(){
        logoutAndClear();
    }

    public static void postNotice(final String message) {
        TaskManager.getInstance().addTask(TaskFactory.createSearchTask(message));
    }

    /**
     * Runs after a successful login despite its name. It logs in the IM client, reloads the call
     * counts and notifies listeners, posts events 172 and 175, and starts the app session last.
     */
    public static void logoutToLogin() {
        ImClientInit.getInstance().login();

        CallStats.resetCounts(false);
        CallStats.loadCounts();

        CallStats.notifyCountsChanged();
        Intent intent=new Intent();
        intent.putExtra("nofince",170);
        EventPipe.getInstance().post(172, intent);
        Intent intent1=new Intent();
        intent1.putExtra("nofince",168);
        intent1.putExtra("login",true);
        EventPipe.getInstance().post(175, intent1);
        AppContext.startSession();
    }

    /**
     * Returns null when there is no network. Otherwise it builds a 1x1 WebView, so it is
     * practically invisible, and starts loading the share-check URL. The caller must attach or
     * keep the view.
     */
    public static WebView createWebView(Context ctx) {
        if (!NetworkUtils.isNetworkAvailable(false)) {
            return null;
        }
        WebView web = new WebView(ctx);

        web.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        WebSettings webSettings = web.getSettings();
        webSettings.setUserAgentString(HttpRequester.disableKeepAliveOnOldSdk());
        // 设置支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        web.getSettings().setSupportMultipleWindows(false);
        web.requestFocus(View.FOCUS_DOWN);
        Uri url = Uri.parse(ApiRequests.getShareAppCheckUrl());
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Every link is loaded inside this same view instead of being handed to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        web.loadUrl(url.toString());
        return web;
    }

    /**
     * Empty here, so calling it at the start of a login or on success has no effect.
     */
    public void clearState() {
    }

    /**
     * Sends a code with no message. The 10086, 10087 and 10089 values pass through
     * dispatchResult() unchanged, because they are positive and not 3.
     */
    public void notifyResult(int code) {
        dispatchResult(code, null);
    }

    public void dispatchResult(int code, String msg) {
        // Non-positive codes and code 3 are reported as failure
        if (code <= 0 || code == 3) {
            code = 2;
        }

        busy = false;
        if (code == 1) {

            clearState();
        }

        // In broadcast mode the message goes as the "msg" extra and is read only by
        // LoginReceiver's default branch.
        if (broadcastMode) {
            Intent intent = new Intent(BRExt.ACTION_CORE);
            intent.putExtra("nofince", code);
            if (msg != null)
                intent.putExtra("msg", msg);


            BRExt.sendAuthenticated(AppContext.getApplication(), intent);
        } else if (callback != null)
            callback.onCode(code, msg);
    }

    /**
     * Uses the top activity, or the application's attachment when the stack is empty, and casts it
     * to Activity. The app code "dt" opens the login tag; every other app code opens the
     * new-registration tag.
     */
    public static void openLoginPage(Intent intent){
        Object activity=ActivityStackBase.getInstance().peek();
        if(activity==null)
            activity=AppContext.getInstance().attachment;
        //打开登录界面
        intent.putExtra("index",1);
        if("dt".equals(AppContext.appCode))
            TagNavigator.openTag((Activity)activity,ServerTag.open_login,intent);
        else
            TagNavigator.openTag((Activity)activity,ServerTag.open_new_reg,intent);

    }
}
