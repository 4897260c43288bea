package com.torleto.client.tools.TextTagContext;

import android.net.Uri;

import java.util.Set;

/** Link helpers under the names the request code uses; the work is TagNavigator's. */
public class UriHelper {

    public static Set<String> getQueryParameterNames(Uri uri) {
        return TagNavigator.getQueryKeys(uri);
    }

    public static String getAppScheme() {
        return TagNavigator.getScheme();
    }
}
