// Stand-in for the OPPO push SDK's log: debug and error lines go to the Android log.
package com.coloros.mcssdk.e;

import android.util.Log;

public class c_2 {
    private static final String TAG = "mcssdk";

    public static void a(String message) {
        Log.d(TAG, message);
    }

    public static void b(String message) {
        Log.e(TAG, message);
    }
}
