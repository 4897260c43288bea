/*
 * Classifies the device's active connection and answers connectivity questions, with helpers for
 * the Wi-Fi MAC address and an HTTP proxy URL. refreshNetworkState queries ConnectivityManager and
 * stores the result in the shared static fields networkState and networkType. isWifi and
 * isNetworkAvailable read that cache unless a forced check is asked for, in which case they query
 * the system again. Because the fields are plain statics, quick checks report whatever the last
 * refresh or forced isWifi stored, so refreshNetworkState should run before relying on them.
 */
package app.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.core.AppContext;
import app.json.StringUtils;

import com.torleto.platform.tools.AppLogs;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {
    // 0 = none, 1 = unknown, 2 = 2g, 3 = 3g, 4 = 4g, 5 = wifi
    public static int networkState;
    /**
     * Textual form set together with networkState: "", "wifi", "2g", "3g", "4g" or "unknow";
     * getProxyUrl compares it with "ctwap".
     */
    public static String networkType = "";

    /**
     * Returns the active NetworkInfo, or null for a null context or if the system lookup throws,
     * so callers need only a null check.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * With z false, a cached 5 answers true and a cached 2 to 4 answers false without a system
     * call; a cached 0 or 1, or z true, triggers a live check. Example: networkState 3 with z
     * false returns false; networkState 0 with an active network of ConnectivityManager.TYPE_WIFI
     * (value 1) returns true and caches 5.
     */
    public static boolean isWifi(boolean z) {
        // Without a forced check, trust the cached state unless it is none or unknown
        if (!z) {
            if (networkState == 5) {
                return true;
            }
            if (networkState != 0 && networkState != 1) {
                return false;
            }
        }
        // A non-Wi-Fi result leaves the cached state unchanged.
        if (getActiveNetworkType() == 1) {
            networkState = 5;
            return true;
        }
        return false;
    }

    /**
     * Below API 23 reads the address from WifiManager; from 23 on it scans network interfaces and
     * returns only the one named wlan0, or an empty string when none matches or a lookup fails.
     */
    public static String getMacAddress() {
        if (Build.VERSION.SDK_INT < 23) {
            try {
                String macAddress = ((WifiManager) AppContext.getApplication().getSystemService("wifi")).getConnectionInfo().getMacAddress();
                return macAddress != null ? macAddress : "";
            } catch (Exception e) {
                AppLogs.logException(e);
                return "";
            }
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hardwareAddress = networkInterface.getHardwareAddress();
                if (hardwareAddress != null && hardwareAddress.length != 0) {
                    StringBuilder sb = new StringBuilder();
                    int length = hardwareAddress.length;
                    for (int i = 0; i < length; i++) {
                        // %02X with a Byte prints negative bytes as their unsigned value, so -1
                        // becomes FF; bytes {0x0A, -1} build "0A:FF:" before the trailing colon is
                        // removed.
                        sb.append(String.format("%02X:", Byte.valueOf(hardwareAddress[i])));
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    String mac = sb.toString();
                    // Addresses built for other interfaces are discarded.
                    if (networkInterface.getName().equals("wlan0")) {
                        return mac;
                    }
                }
            }
            return "";
        } catch (SocketException e) {
            return "";
        }
    }

    public static boolean is2g() {
        return networkState == 2;
    }

    /**
     * Prefers the system default proxy host and port; if none is set or reading them throws,
     * returns one of two fixed addresses, chosen by whether networkType is "ctwap".
     */
    public static String getProxyUrl() {
        try {
            if (!StringUtils.isEmpty(Proxy.getDefaultHost()) && Proxy.getDefaultPort() >= 0) {
                return "http://" + Proxy.getDefaultHost() + ":" + Proxy.getDefaultPort();
            }
        } catch (Exception e) {
        }
        if ("ctwap".equals(networkType)) {
            return "http://10.0.0.200:80";
        }
        return "http://10.0.0.172:80";
    }

    /**
     * No network or an unavailable one gives "" and 0; connected Wi-Fi gives "wifi" and 5;
     * connected mobile maps the subtype into 2g, 3g or 4g. A disconnected network, a type that is
     * neither, an unlisted subtype or an exception ends as "unknow" and 1.
     */
    public static void refreshNetworkState() {
        NetworkInfo networkInfo = getNetworkInfo(AppContext.getApplication());
        if (networkInfo == null || !networkInfo.isAvailable()) {
            networkType = "";
            networkState = 0;
            return;
        }
        int i = -1;
        try {
            if (networkInfo != null) {
                i = networkInfo.getSubtype();
            }
            if (networkInfo != null && networkInfo.isConnected()) {
                if ("WIFI".equalsIgnoreCase(networkInfo.getTypeName())) {
                    networkType = "wifi";
                    networkState = 5;
                    return;
                }
                if (networkInfo.getTypeName() != null && networkInfo.getTypeName().toLowerCase().contains("mobile")) {
                    // Subtype values are TelephonyManager network type codes; a connected mobile
                    // network with subtype 13 ends as "4g" and 4.
                    switch (i) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 11:
                            networkType = "2g";
                            networkState = 2;
                            return;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 10:
                        case 12:
                        case 14:
                        case 15:
                            networkType = "3g";
                            networkState = 3;
                            return;
                        case 13:
                        case 17:
                        case 19:
                            networkType = "4g";
                            networkState = 4;
                            return;
                        default:
                            networkType = "unknow";
                            networkState = 1;
                            return;
                    }
                }
            }
        } catch (Exception e) {
        }
        networkType = "unknow";
        networkState = 1;
    }

    /**
     * isAvailable uses the cached check; isConnected and isNetworkConnected use the forced one.
     */
    public static boolean isAvailable() {
        return isNetworkAvailable();
    }

    public static boolean isConnected() {
        return isNetworkAvailable(true);
    }

    public static boolean isNetworkConnected() {
        return isConnected();
    }

    /**
     * Same result as getMacAddress.
     */
    public static String getMacAddress2() {
        return getMacAddress();
    }

    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(false);
    }

    /**
     * With z false, any cached state other than 0 answers true without a system call. Otherwise
     * the active network must exist and be available; a forced check also needs isConnected and a
     * CONNECTED or CONNECTING state. A null application context or any exception answers false.
     */
    public static boolean isNetworkAvailable(boolean z) {
        if (!z && networkState != 0) {
            return true;
        }
        try {
            Context application = AppContext.getApplication();
            if (application != null) {
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) application.getSystemService("connectivity")).getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                    if (z) {
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            if (NetworkInfo.State.CONNECTED.equals(activeNetworkInfo.getState())) {
                                return true;
                            }
                            return NetworkInfo.State.CONNECTING.equals(activeNetworkInfo.getState());
                        }
                        return false;
                    }
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            AppLogs.logException(e);
            return false;
        }
    }

    /**
     * Returns the ConnectivityManager type of the active network, or -1 when there is none or the
     * lookup throws.
     */
    public static int getActiveNetworkType() {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) AppContext.getApplication().getSystemService("connectivity")).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.getType();
            }
            return -1;
        } catch (Exception e) {
            AppLogs.logException(e);
            return -1;
        }
    }
}
