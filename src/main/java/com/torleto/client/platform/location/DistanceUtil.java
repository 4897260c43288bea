/*
 * Computes great-circle distances in kilometres between two latitude/longitude pairs and formats a
 * distance as a km label. It also holds a static mode value that LocationService writes after its
 * permission check and reads to choose whether to start locating directly.
 */
package com.torleto.client.platform.location;

import app.json.NumberUtil;

public class DistanceUtil {
    private static int mode;
    private static double earthRadius = 6378.137;

    private static double toRadians(double degrees) {
        return degrees * Math.PI / 180;
    }

    public static double distanceKm(double lat1, double lng1, double lat2,
                              double lng2) {

        double radLat1 = toRadians(lat1);
        double radLat2 = toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = toRadians(lng1) - toRadians(lng2);

        // Haversine central angle in radians; multiplying it by the radius in km below gives the
        // distance in km.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                                                   Math.cos(radLat1) *
                                                           Math.cos(radLat2) *
                                                           Math.pow(
                                                                   Math.sin(b / 2),
                                                                   2)));

        s = s * earthRadius;
        // Rounds to four decimals, e.g. 1.23456789 km becomes 12346 here and 1.2346 after the
        // division.
        s = Math.round(s * 10000);
        s = s / 10000;
        return s;
    }

    public static String formatDistance(double value) {
        String result;
        if (value > 20) {
            result = NumberUtil.formatInteger(value);
        } else {
            result = NumberUtil.formatOneDecimal(value);
            // Keeps a non-zero label for tiny distances: whatever the one-decimal formatter turns
            // into "0" shows as "0.1km".
            if (result.equals("0")) {
                result = "0.1";
            }
        }
        return result + "km";
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int mode) {
        DistanceUtil.mode = mode;
    }
}
