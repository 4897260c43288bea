// Stand-in for the payment security SDK's settings store: the token validity interval and each
// token's save time, kept in the app's preferences (-1 / 0 when never set).
package com.alipay.apmobilesecuritysdk.e;

import android.content.Context;

public class h {
    private static final String PREFS = "apsecurity_tokens";

    public static long a(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("interval", -1L);
    }

    public static long h(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("saved_" + key, 0L);
    }
}
