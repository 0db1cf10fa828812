package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;

public class PackageInfoUtils {

    /**
     * Returns "" for an unknown package, a failed lookup or a null versionName, so the result is
     * never null.
     */
    public static String getAppVersionName(Context context, String packageName) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (Exception e) {
            LogUtils.logeForce(e);
            return "";
        }
    }
}
