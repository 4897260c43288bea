package com.torleto.platform.tools;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public class ProximityUtils {

    private static int failCount = 0;

    public static boolean isUnderLimit() {
        return failCount < 7;
    }

    public static void incrementFailCount() {
        failCount++;
    }

    public static void resetFailCount() {
        failCount = 0;
    }

    public static boolean isNear(SensorEvent event) {

        if ((event != null) && (event.sensor != null) && (event.sensor.getType() == Sensor.TYPE_PROXIMITY) && isUnderLimit()) {

            if (event.sensor.getMaximumRange() <= 1.0f) {
                // This sensor only has "near" and "far". A value of 0 is "near".
                return event.values[0] == 0.0;
            } else {
                // This sensor implementation has more granularity. 3cm or less
                // is "near".
                if (event.values[0] >= 0.0 && event.values[0] <= 3.0) {
                    return true;
                }
            }
        }
        return false;
    }

}
