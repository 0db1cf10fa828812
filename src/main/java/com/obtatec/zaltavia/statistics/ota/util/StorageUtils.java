package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StorageUtils {

    /**
     * Total bytes of the data volume, then of the external volume when it is mounted.
     */
    public static List<Long> getAllStorageSizes(Context context) {
        // The list can hold zero, one or two sizes. A failure on the data volume leaves it empty,
        // and a missing or failing external volume leaves only the data size.
        List<Long> sizes = new ArrayList<Long>(2);
        try {
            sizes.add(getTotalSize(Environment.getDataDirectory()));
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                sizes.add(getTotalSize(Environment.getExternalStorageDirectory()));
            }
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
        return sizes;
    }

    private static long getTotalSize(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getBlockCountLong() * statFs.getBlockSizeLong();
    }

    public static String formatFileSizeToGb(long size) {
        // Uses binary gigabytes and the US locale, so the decimal point is always a dot; for
        // example, 2147483648 bytes gives "2.00GB".
        return String.format(Locale.US, "%.2fGB", size / (1024f * 1024f * 1024f));
    }
}
