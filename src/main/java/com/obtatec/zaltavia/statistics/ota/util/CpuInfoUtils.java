package com.obtatec.zaltavia.statistics.ota.util;

import com.obtatec.zaltavia.statistics.ota.business.DeviceInfoPreference;

import java.io.File;

/**
 * CPU core count and maximum frequency, read once and kept in DeviceInfoPreference.
 */
public class CpuInfoUtils {

    public static int getCpuCoreCount(DeviceInfoPreference preference) {
        int count = preference.getCpuCoreCount(-1);
        if (count != -1) {
            return count;
        }
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
        count = 0;
        if (cpus != null) {
            for (File cpu : cpus) {
                if (cpu.getName().matches("cpu[0-9]+")) {
                    count++;
                }
            }
        }
        if (count == 0) {
            count = Runtime.getRuntime().availableProcessors();
        }
        preference.saveCpuCount(count);
        return count;
    }

    /**
     * In MHz; 0 when it cannot be read.
     */
    public static int getCpuFrequency(DeviceInfoPreference preference) {
        int frequency = preference.getCpuFreq(-1);
        if (frequency != -1) {
            return frequency;
        }
        frequency = 0;
        try {
            String line = Utils.getMatchedLineFromFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "");
            if (Utils.isStringNotNull(line)) {
                frequency = Integer.parseInt(line.trim()) / 1000;
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        preference.saveCpuFrequency(frequency);
        return frequency;
    }
}
