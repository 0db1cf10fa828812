/*
 * Reads the battery's design capacity from the kernel power-supply uevent file and caches it in
 * DevicePreferences, where -1 means no value is stored yet.
 */
package com.zaltavia.statistics.util;

import android.text.TextUtils;

import com.zaltavia.statistics.core.DevicePreferences;

public class BatteryUtils {

    public static int getCachedBatteryCapacity(DevicePreferences prefs) {
        int capacity = prefs.getBatteryMaxVol(-1);
        // After the first read the result is stored even if it is 0, so later calls return that 0
        // without reading the file again.
        if (capacity == -1) {
            capacity = readBatteryCapacity();
            prefs.setBatteryMaxVol(capacity);
        }
        return capacity;
    }

    /**
     * Returns the battery capacity in mAh.
     *
     * @return battery capacity in mAh (0 if it couldn't be read)
     */
    public static int readBatteryCapacity() {
        int capacity = 0;
        String value;
        try {
            value = CommonUtils.readFileProperty("/sys/class/power_supply/battery/uevent",
                                         "POWER_SUPPLY_CHARGE_FULL_DESIGN");
            if (!TextUtils.isEmpty(value)) {
                // Strips every non-digit and divides by 1000, so a value of 3000000 gives 3000.
                capacity = Integer.parseInt(value.replaceAll("\\D+", "")) / 1000;
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        return capacity;
    }
}
