/*
 * Collects device and SIM identifiers and builds a stable device id from them. Telephony reads use
 * PermissionRequest only to check whether READ_PHONE_STATE is already granted; no request is
 * started. A missing permission or any exception yields an empty string or 0. getDeviceId combines
 * getImei, the Android ID, the MAC address, getSerialNumber, a device fingerprint and getCpuInfo,
 * then hashes the result. It keeps the id both in a static field and in AppPreferences, so later
 * calls and later runs return the same value.
 */
package com.torleto.client.platform.device;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import app.core.AppContext;
import app.json.Codec;
import app.json.StringUtils;
import app.net.NetworkUtils;

import com.torleto.client.storage.AppPreferences;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class DeviceInfo
{
    /**
     * Cached values; an empty string counts as not yet read, so the getter reads again on the next
     * call.
     */
    static String imei;
    static String simSerial;
    /**
     * In-memory copy of the hashed id; null until the first getDeviceId call sets it.
     */
    static String deviceId;

    /**
     * 获取deviceID，采用imei+android_id+mac+serialno+设备指纹+cpu信息合成
     * @return
     */
    public static String getDeviceId() {
        // Lookup order is memory, then the stored preference, then a fresh computation, so the id
        // stays the same even if a source such as the IMEI becomes readable later.
        if (deviceId != null) return deviceId;
        deviceId = AppPreferences.getString("DeviceId", null);
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        // getImei never returns null, so the builder can start from it; an empty IMEI just adds
        // nothing.
        String id = DeviceInfo.getImei();
        final String androidId = Settings.Secure.getString(AppContext.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        StringBuilder sb = new StringBuilder(id);
        String id2 = androidId;
        if (androidId != null) sb.append(id2);
        // id is reused for each optional source, and each one is appended only when non-empty.
        // Example: IMEI "", Android ID "a1", MAC "m2", no serial, fingerprint "f" and CPU "" give
        // the hashed input "a1m2f".
        if (!StringUtils.isEmpty(id = NetworkUtils.getMacAddress())) sb.append(id);
        if (!StringUtils.isEmpty(id = getSerialNumber())) sb.append(id);
        if (!StringUtils.isEmpty(id = com.torleto.client.DeviceInfo.getDeviceFingerprint())) sb.append(id);
        if (!StringUtils.isEmpty(id = getCpuInfo())) sb.append(id);
        // Only a non-empty hash is written to preferences; the field still holds whatever was
        // returned for the rest of this process.
        deviceId = Codec.hash(sb.toString());
        if (!TextUtils.isEmpty(deviceId))
            AppPreferences.setString("DeviceId", deviceId);
        return deviceId;
    }

    /**
     * Reads the IMEI from TelephonyManager only when the phone-state permission is already
     * granted, else leaves "". Because an empty cache counts as unread, a call made after the
     * permission is granted reads it again.
     */
    public static String getImei() {
        if (imei == null || StringUtils.isEmpty(imei)) {

            try {
                // A fresh request with only the phone-state type is used to check the current
                // grant; nothing is shown to the user.
                PermissionRequest request = PermissionRequest.create(AppContext.getApplication());
                request.withPhoneStateMessage();
                if (request.hasAllPermissions()) {
                    //这里已经做了权限判断了
                    TelephonyManager telephonyManager = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    imei = telephonyManager.getDeviceId();
                }
            } catch (Exception e) {

            }
        }
        if (imei == null) imei = "";
        return imei;
    }

    /** The SIM's subscriber id (IMSI), read as getSimSerial reads the serial; "" without the permission. */
    public static String getImsi() {
        // Not cached: each call checks the permission and queries again.
        String imsi = null;
        try {
            PermissionRequest request = PermissionRequest.create(AppContext.getApplication());
            request.withPhoneStateMessage();
            if (request.hasAllPermissions()) {
                imsi = ((TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            }
        } catch (Exception e) {
        }
        return imsi == null ? "" : imsi;
    }

    /**
     * Same pattern as getImei, applied to the SIM serial number.
     */
    public static String getSimSerial()
    {
        if (simSerial == null || StringUtils.isEmpty(simSerial)) {
            try {
                PermissionRequest request = PermissionRequest.create(AppContext.getApplication());
                request.withPhoneStateMessage();
                if (request.hasAllPermissions()) {
                    //这里已经做了权限判断了
                    TelephonyManager telephonyManager = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                    simSerial = telephonyManager.getSimSerialNumber();
                }
            } catch (Exception e) {

            }
        }
        if (simSerial == null) simSerial = "";
        return simSerial;
    }

    /**
     * Builds a string from the first two lines of /proc/cpuinfo. split("") breaks a line into
     * single characters; the loop appends every character from index 2 on, each followed by a
     * space, then adds the character at index 2 of the second line. A missing file, a missing line
     * (readLine returns null) or a short line throws, and any exception returns "".
     */
    public static String getCpuInfo()
    {
        String cpuInfoPath = "/proc/cpuinfo";
        String result = "";
        try
        {
            FileReader fr = new FileReader(cpuInfoPath);
            BufferedReader reader = new BufferedReader(fr, 8192);
            String[] parts = reader.readLine().split("");
            for (int i = 2; i < parts.length; i++) result = result + parts[i] + " ";
            result += reader.readLine().split("")[2];
            reader.close();
            return result;
        }
        catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the ro.serialno property through the hidden android.os.SystemProperties.get(String) by
     * reflection; the class object is passed as the receiver because the method is static. Any
     * reflection failure returns "".
     */
    public static String getSerialNumber()
    {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", new Class[] { String.class });
            String serial = (String) get.invoke(c, new Object[] { "ro.serialno" });
            return serial;
        }
        catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Returns TelephonyManager.getSimState() when the phone-state permission is granted; without
     * it, or on any exception, returns 0, which equals TelephonyManager.SIM_STATE_UNKNOWN.
     */
    public static int getSimState() {
        try {
            PermissionRequest request = PermissionRequest.create(AppContext.getApplication());
            request.withPhoneStateMessage();
            if (request.hasAllPermissions())
            {
                TelephonyManager telephonyManager = (TelephonyManager) AppContext.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getSimState();
            }
        } catch (Exception ex) {

        }
        return 0;
    }
}
