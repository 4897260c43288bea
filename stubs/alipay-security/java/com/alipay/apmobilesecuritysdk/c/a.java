// Stand-in for the payment security SDK's error log: writes the throwable to the Android log.
package com.alipay.apmobilesecuritysdk.c;

import android.util.Log;

public class a {
    public static void a(Throwable t) {
        Log.w("apsecurity", t);
    }
}
