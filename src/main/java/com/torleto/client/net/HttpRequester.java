/*
 * Performs HTTP calls for the client by overriding hooks of a base request class.
 * prepareConnection adds the User-Agent, UID/TOKEN and an optional Authorization header;
 * handleResponse turns a connection, a string or null into an ApiResponse; onError turns
 * exceptions into a code-500 reply. handleErrorCode reacts to codes 887 (log out and open the
 * login screen) and 888 (log in again). requestWithRetry and requestSimple repeat a request once
 * after a successful re-login, passing tryAgain true the second time so a repeated 888 never
 * starts another login.
 */
package com.torleto.client.net;

import android.content.Context;
import android.os.Build;

import app.core.AppContext;
import app.json.Base64Utils;
import app.json.StringUtils;
import app.net.HttpRequest;
import app.net.NetworkUtils;
import app.net.ParamSigner;
import app.callback.Task;

import com.torleto.client.DeviceInfo;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.app.UserSession;
import com.torleto.client.api.UserRequests;
import com.torleto.client.hosts.HostManager;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.jtycore.R;
import com.torleto.platform.libs.Media.MediaFileUtil;
import com.torleto.platform.tools.AppLogs;
import com.torleto.platform.tools.MediaManager;
import com.torleto.platform.tools.ResUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class HttpRequester extends HttpRequest {

    /**
     * When non-empty, it is Base64 encoded into the Authorization header for every connection this
     * instance prepares.
     */
    public String token = null;

    /**
     * Uses the UserSession id and token current at the moment the headers are set.
     */
    public static HttpURLConnection addAppHeaders(HttpURLConnection conn) {
        HttpRequester.addAuthHeaders(conn, UserSession.userId, UserSession.sessionToken);
        return conn;
    }
    /**
     * A first handleErrorCode result of 1 means the re-login after an 888 succeeded, so the signed
     * GET is sent once more; the second result is not used to decide anything further.
     */
    public ApiResponse requestWithRetry(String url,String folder,ParamSigner paramSigner){
        ApiResponse rt = (ApiResponse) get(url,folder,paramSigner);
        int state = handleErrorCode(rt, false);
        if(state==1){
            rt = (ApiResponse) get(url,folder,paramSigner);
            handleErrorCode(rt, true);
        }
        return rt;
    }
    @Override
    public void initSession(boolean isLongSession) {
        // Both timeout values come from DeviceInfo for the same session length.
        setTimeouts(DeviceInfo.getTimeout(isLongSession),DeviceInfo.getTimeout(isLongSession));
    }

    /**
     * 错误处理
     */
    @Override
    public ApiResponse onError(Exception e) {
        // 返回给客户端
        ApiResponse rt = new ApiResponse();
        // 500 marks a local failure; result holds a display message, so it is flagged as
        // non-JSON.
        rt.code=500;
        // responded stays false so callers can tell a local failure from a server reply.
        rt.responded= false;
        rt.content = e.getMessage();
        // The exact class is compared, so subclasses of SocketTimeoutException get the generic
        // network message.
        if (e.getClass().equals(SocketTimeoutException.class)) {
            rt.result= ResUtils.getString(R.string.http_network_timerout);
            if(rt.content==null)
                rt.content = "timer out";
        } else {
            rt.result= ResUtils.getString(R.string.http_network_response);
            if(rt.content==null)
                rt.content = "unknow error";
        }
        // Every exception is logged before the reply is built, whatever its type.
        AppLogs.logException(e);
        return rt;
    }
    /**
     * Same retry flow as requestWithRetry, but without a parameter signer.
     */
    public ApiResponse requestSimple(String url, String folder) {
        ApiResponse data = (ApiResponse) get(url, folder);
        int result = handleErrorCode(data, false);

        if(result==1) {
            data = (ApiResponse)get(url, folder);
            result = handleErrorCode(data, true);
            if(result==1){}
        }
        return data;
    }
    //错误处理
    public ApiResponse toErrorResponse(Exception e) {
        // Only delegates, so unknown-host failures get the same 500 reply as other exceptions.
        return onError(e);
    }
    //登录失效 错误代码处理
    public int handleErrorCode(app.net.ApiResponse data, boolean tryAgain) {
            // Returns 0 when nothing more is needed (also after an 887 logout), 1 when re-login
            // succeeded and the caller should repeat the request, 2 when the login was rejected
            // (task value 888 or the retry pass), and 3 for other login failures.
            switch (data.code) {
                case 887:
                    LoginSession.logoutAndClear();
                    // The app attachment is cast to Context to open the login tag.
                    TagNavigator.openTag((Context) AppContext.getInstance().attachment, ServerTag.open_login,null);
                    return 0;
                case 888://登录失败
                    if (tryAgain) {
                        data.code = 888;
                        // On the retry pass, no new login is attempted; the reply's result is
                        // replaced with the login-failure message.
                        data.result=ResUtils.getString(R.string.http_network_userlogin);
                        return 2;
                    }
                    // The session is cleared before logging in again with the stored userName and
                    // userAvatar; the task's Boolean tag reports success.
                    UserSession.setSession(0L, "", "");
                    Task task = UserRequests.loginByPassword(UserSession.userName, UserSession.userAvatar);
                    Boolean success = (Boolean) task.getTag();
                    if (success)
                        return 1;
                    if (task.getValue() != null && task.getValue().equals(888)) {
                        return 2;
                    }
                    return 3;
                default:
                    return 0;
            }
    }
    public static String disableKeepAliveOnOldSdk() {
        String userAgent = null;
        // Builds the User-Agent from the SDK level, app version, channel id, version string,
        // locale and device model.
        userAgent = "Mozilla/5.0 (Android; OS/"+Build.VERSION.SDK_INT+"; Version/"+AppContext.getVersionName()+"; Brand/"+ChannelShield.getChannelId()+"; Channel/"+UserSession.getVersionString()+"; "+DeviceInfo.getLocale()+"; Branchs "+android.os.Build.MODEL + ")";
        return userAgent;
    }
    @Override
    public void prepareConnection(HttpURLConnection conn) {
        // Any failure while building or setting the User-Agent is swallowed, so the UID/TOKEN
        // headers are still added.
        try {
            conn.setRequestProperty("User-Agent", disableKeepAliveOnOldSdk());
        } catch (Exception e) { }
        HttpRequester.addAppHeaders(conn);
        if (!StringUtils.isEmpty(token))
            conn.setRequestProperty("Authorization", Base64Utils.encode(token,0));
    }
    @Override
    public ApiResponse handleResponse(String folder,Object resp) {
        // A null response or no network gives a failure message at once, before any connection is
        // touched.
        ApiResponse data = new ApiResponse();
        if (resp == null) {
            data.result= ResUtils.getString(R.string.http_network_start_response);
            return data;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            data.result=ResUtils.getString(R.string.http_network_start_response);
            return data;
        }
        // A String in place of a connection is treated as an error description and kept as
        // content.
        if(resp.getClass()==String.class){
            //异常
            data.responded=false;
            data.result= ResUtils.getString(R.string.http_network_start_response);
            data.content = resp.toString();
            return data;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) resp;
            int statusCode = conn.getResponseCode();
            // 503 and 504 remove the host that answered from the host list.
            if (statusCode == 504 ||statusCode==503) {
                // Only the authority (host and port) is removed, so other hosts stay usable.
                HostManager.removeHost(conn.getURL().getAuthority());
            }
            data.code = statusCode;
            if(proxyMode!=0)
            {
                data.requestUrl = conn.getURL();
            }
            // An HTTP 888 status returns with only the code (and requestUrl in proxy mode) set;
            // the finally block still disconnects.
            if(data.code ==888) return data;
            data.code =statusCode;

            // When followRedirects is false, only the status is checked and no body is read: 200
            // counts as responded, and anything else gets the generic network message.
            if (!followRedirects) {
                if (statusCode == HttpURLConnection.HTTP_OK) { //200
                    //success
                    data.code =200;
                    data.responded= true;

                }else {
                    //异常
                    data.responded= false;
                    data.result= ResUtils.getString(R.string.http_network_response);
                }
                return data;
            }
            // responded stays false until a 200 body has been fully handled further down; the
            // error stream is read first, and the normal body is read only when there is no error
            // stream and the status is 200.
            data.responded = false;
            is = conn.getErrorStream();
            if(is==null&&statusCode==HttpURLConnection.HTTP_OK){
                is = getResponseStream(conn);
                if (is != null) {
                    data.code =200;
                    //success
                    if(binaryResponse)
                    {
                        // With binaryResponse the body goes to a temp media file whose path ends
                        // up in extraText, and Content-Type goes to tag.
                        data.tag = conn.getHeaderField("Content-Type");
                        // Failures while saving are turned into a 500 reply here, so the download
                        // error does not reach onError.
                        try {
                            String mediaPath = MediaManager.newTempMediaPath();
                            File mediaFile = new File(mediaPath);
                            if (MediaFileUtil.ensureFile(mediaFile,true)) {
                                // The file is opened in append mode after ensureFile, and the body
                                // is copied in 1024-byte chunks until read returns -1.
                                FileOutputStream os = new FileOutputStream(mediaPath,true);
                                byte[] buf = new byte[1024];
                                int len = 0;
                                try {
                                    while ((len = is.read(buf)) != -1) {
                                        os.write(buf, 0, len);
                                    }
                                }
                                finally{os.close();}
                                data.extraText =mediaPath;
                            }else
                            {
                                // Because code is set first, content reads "Http Error Code is
                                // :500" and not the HTTP status.
                                data.code =500;
                                data.result=ResUtils.getString(R.string.http_network_downfile);
                                data.content = "Http Error Code is :" + data.code;
                                AppLogs.logWarning("http", "save file IOException");
                            }
                        } catch (Exception e) {
                            data.code =500;
                            data.result=ResUtils.getString(R.string.http_network_downfile);
                            data.content = "Http Error Code is :" + data.code;
                            AppLogs.logWarning("http", "IOException");
                        }
                    }else {
                        // Text bodies are read whole; when enabled is set, stripBrTags is applied
                        // before the text is stored as result.
                        String rt = MediaFileUtil.readStream(is);
                        if (rt!=null&&enabled) {
                            rt = stripBrTags(rt);
                        }
                        data.result =rt;
                    }
                }else{
                    //异常
                    data.responded= false;
                    data.result=ResUtils.getString(R.string.http_network_response);
                    data.content = "Request Entity is empty!";
                    return data;
                }
        }else {
            // This branch covers a non-200 status or a present error stream; for example, a 404
            // with no error body gives content "Http Error Code is :404".
            if (is == null) {
                //connection failed;
                data.result= ResUtils.getString(R.string.http_network_response);
                data.content = "Http Error Code is :" + data.code;
                return data;
            } else
            {
                data.result = ResUtils.getString(R.string.http_network_response);
                // The server's error body goes to content, while result holds the generic message
                // shown to the user.
                data.content = MediaFileUtil.readStream(is);
            }
            try {//some error
                is.close();
            } catch (IOException e) {
                AppLogs.logWarning("http", "IOException");
            }
            return data;
        }
            data.errorMessage = getLastModified(conn);
            if(proxyMode!=0)
            {
                data.reportResult(false);
            }
            try {
                is.close();
            } catch (IOException e) {
            }
            // Reached only for a 200 reply whose body stream was opened and processed.
            data.responded = true;
        } catch (UnknownHostException ex) {
            data = toErrorResponse(ex);
        } catch (Exception ex) {
            data = onError(ex);
        } finally {
            // The connection is released on every path, including the early returns above.
            if (conn != null) try {
                conn.disconnect();
            } catch (Exception e2) {
                AppLogs.logException(e2);
            }
        }
        return data;

    }


    /**
     * 添加用户标识请求头
     */
    public static HttpURLConnection addAuthHeaders(HttpURLConnection conn,final Long id,final String access_token) {
        // String.valueOf on a null id sends the text "null", while a null token is sent as an
        // empty string.
        conn.setRequestProperty("UID", String.valueOf(id));
        conn.setRequestProperty("TOKEN", access_token!=null?access_token:"");
        return conn;
    }


}
