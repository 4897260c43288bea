// Stand-in for the NetEase IM SDK (not served): an in-memory IM service written for this project.
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

/** Entry point: hands out the services of this process's IM client (LocalImClient.local()). */
public class NIMClient {

    protected NIMClient() {
    }

    /** Keeps the options; with a LoginInfo the client logs that account in at once. */
    public static void config(Context context, LoginInfo info, SDKOptions options) {
        LocalImClient.local().options = options;
        if (info != null) {
            LocalImClient.local().login(info);
        }
    }

    /** The in-memory service needs no start-up work; its state lives as long as the process. */
    public static void initSDK() {
    }

    public static StatusCode getStatus() {
        return LocalImClient.local().getStatus();
    }

    /** AuthService, AuthServiceObserver, MsgService or MsgServiceObserve of the local client. */
    public static <T> T getService(Class<T> service) {
        LocalImClient client = LocalImClient.local();
        if (!service.isInstance(client)) {
            throw new IllegalArgumentException("no IM service " + service.getName());
        }
        return service.cast(client);
    }
}
