package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class PackageInfoUtils {
    /**
     * The names of the activities the manifest declares; never null.
     */
    public static Set<String> getActivityNames(Context context) {
        // On any error the failure is logged and the set may be empty or only partly filled.
        Set<String> names = new HashSet<String>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    // Names are fully qualified, as the package manager reports them.
                    names.add(activity.name);
                }
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        return names;
    }

    /**
     * Manifest meta-data "ZALTAVIA_APPID".
     */
    public static String getAppId(Context context) {
        return getMetaData(context, "ZALTAVIA_APPID");
    }

    /**
     * Manifest meta-data "ZALTAVIA_CHANNEL".
     */
    public static String getChannelId(Context context) {
        return getMetaData(context, "ZALTAVIA_CHANNEL");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(key) != null) {
                // Non-string values go through String.valueOf, so an integer meta-data such as
                // 12345 comes back as "12345".
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        return "";
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest has no version name.
            return name == null ? "" : name;
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        return "";
    }
}
