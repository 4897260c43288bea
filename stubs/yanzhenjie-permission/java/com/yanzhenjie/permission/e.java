// Stand-in for the permission library's group table (obfuscated name e in the app's calls): the
// runtime permissions of each group the app asks for.
package com.yanzhenjie.permission;

import android.Manifest;

public final class e {
    public static final String[] a = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] b = {Manifest.permission.CAMERA};
    public static final String[] c = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};
    public static final String[] d = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] e = {Manifest.permission.RECORD_AUDIO};
    public static final String[] f = {Manifest.permission.BODY_SENSORS};
    public static final String[] g = {Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};
    public static final String[] h = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private e() {
    }
}
