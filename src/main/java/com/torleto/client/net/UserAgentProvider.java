package com.torleto.client.net;

/**
 * The User-Agent the app's web pages send: the same text HttpRequester sends with its requests.
 */
public class UserAgentProvider {

    public static String getUserAgent() {
        return HttpRequester.disableKeepAliveOnOldSdk();
    }
}
