package com.zaltavia.statistics.util;

import android.os.StatFs;

import java.util.Locale;

public class SizeFormatter {
    /**
     * A byte count shown in MB, or in GB from 1 GB on.
     */
    public static String formatSize(long size) {
        if (size >= 1024L * 1024 * 1024) {
            // For example, 1610612736 bytes give "1.5GB" and 524288000 give "500.0MB". Locale.US
            // keeps the decimal point a '.'.
            return String.format(Locale.US, "%.1fGB", size / (1024f * 1024f * 1024f));
        }
        return String.format(Locale.US, "%.1fMB", size / (1024f * 1024f));
    }

    public static String formatTotalSpace(String path) {
        StatFs statFs = new StatFs(path);
        // Both factors are long, so large volumes do not overflow.
        return formatSize(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }
}
