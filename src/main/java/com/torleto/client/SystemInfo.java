package com.torleto.client;

import android.os.Build;

import com.alibaba.fastjson.JSONObject;

/** What the device and system are, sent with feedback. */
public class SystemInfo {
    public static JSONObject collect(boolean full) {
        JSONObject info = new JSONObject();
        info.put("os", "android");
        info.put("release", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        if (full) {
            info.put("brand", Build.BRAND);
            info.put("manufacturer", Build.MANUFACTURER);
            info.put("device", Build.DEVICE);
        }
        return info;
    }
}
