/*
 * Reads the battery's design full charge from sysfs, divided by 1000, and caches the first result
 * in DeviceInfoPreference so later calls skip the file.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import com.obtatec.zaltavia.statistics.ota.business.DeviceInfoPreference;

public class BatteryUtils {
    public static int getBatteryVol(DeviceInfoPreference preference) {
        int voltage = preference.getBatteryMaxVol(-1);
        // -1 means nothing is cached yet. A failed read caches 0, and that 0 is returned on later
        // calls.
        if (voltage != -1) {
            return voltage;
        }
        voltage = getBatteryVol();
        preference.saveBatteryMaxVol(voltage);
        return voltage;
    }

    public static int getBatteryVol() {
        try {
            String line = Utils.getMatchedLineFromFile("/sys/class/power_supply/battery/uevent", "POWER_SUPPLY_CHARGE_FULL_DESIGN");
            if (Utils.isStringNull(line)) {
                return 0;
            }
            // Drops every non-digit before parsing, so a line
            // "POWER_SUPPLY_CHARGE_FULL_DESIGN=3000000" gives 3000000 / 1000 = 3000.
            return Integer.parseInt(line.replaceAll("\\D+", "")) / 1000;
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        return 0;
    }
}
