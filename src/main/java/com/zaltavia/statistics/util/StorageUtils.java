package com.zaltavia.statistics.util;

import android.os.Environment;

public class StorageUtils {
    public static boolean isStorageAvailable() {
        // A read-only mount (MEDIA_MOUNTED_READ_ONLY) counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }
}
