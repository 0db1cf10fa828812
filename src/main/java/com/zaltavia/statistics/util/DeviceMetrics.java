/*
 * Reports total data-partition size and total RAM as formatted strings, reading each from the
 * system once and storing it in DevicePreferences so that later calls return the stored value.
 */
package com.zaltavia.statistics.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.zaltavia.statistics.core.DevicePreferences;

public class DeviceMetrics {
    public static String getRomTotalSize(DevicePreferences preferences) {
        // A null from the preferences means nothing is stored yet; an empty string from a failed
        // read is stored and then returned as is.
        String romTotalSize = preferences.getRomTotalSize(null);

        if (romTotalSize == null) {
            romTotalSize = readRomTotalSize();

            preferences.setRomTotalSize(romTotalSize);
        }

        return romTotalSize;
    }

    @SuppressLint("NewApi")
    public static String readRomTotalSize() {
        String totalSize = "";

        try {
            totalSize = SizeFormatter.formatTotalSpace(Environment.getDataDirectory().getPath());
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }

        return totalSize;
    }

    /**
     * Cached like getRomTotalSize; a failed read stores "" and is not retried.
     */
    public static String getTotalMemory(DevicePreferences preferences) {
        String totalMemory = preferences.getRamMemory(null);

        if (totalMemory == null) {
            totalMemory = readTotalMemory();

            preferences.setRamMemory(totalMemory);
        }

        return totalMemory;
    }

    public static String readTotalMemory() {
        String totalMemory = "";

        try {
            // All non-digits are stripped, so a line like "MemTotal: 3854212 kB" yields "3854212",
            // which becomes 3854212 * 1024 = 3946713088 bytes. The multiply is done in long, but a
            // kB value beyond int range makes parseInt throw and leaves the result empty.
            String value = CommonUtils.readProcValue("/proc/meminfo", "MemTotal").replaceAll("\\D+", "");
            // MemTotal is given in kB
            long number = Integer.parseInt(value) * 1024L;

            totalMemory = SizeFormatter.formatSize(number);
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }

        return totalMemory;
    }


}
