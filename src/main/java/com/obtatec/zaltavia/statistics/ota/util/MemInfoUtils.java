package com.obtatec.zaltavia.statistics.ota.util;

import android.os.Environment;
import android.os.StatFs;

import com.obtatec.zaltavia.statistics.ota.business.DeviceInfoPreference;

/**
 * Total ROM (data partition) and RAM sizes in bytes, read once and kept in DeviceInfoPreference.
 */
public class MemInfoUtils {

    public static String getRomTotal(DeviceInfoPreference preference) {
        String romTotal = preference.getRomTotalSize(null);
        if (romTotal != null) {
            return romTotal;
        }
        try {
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            romTotal = String.valueOf(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return "";
        }
        preference.saveRomTotalSize(romTotal);
        return romTotal;
    }

    public static String getPhoneRamMemory(DeviceInfoPreference preference) {
        String ram = preference.getRamMemory(null);
        if (ram != null) {
            return ram;
        }
        String line = Utils.getMatchedLineFromFile("/proc/meminfo", "MemTotal");
        String kb = line.replaceAll("\\D+", "");
        if (Utils.isStringNull(kb)) {
            return "";
        }
        ram = String.valueOf(Long.parseLong(kb) * 1024);
        preference.saveRamMemory(ram);
        return ram;
    }
}
