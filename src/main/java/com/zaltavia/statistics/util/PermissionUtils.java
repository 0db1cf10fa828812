/*
 * Reports whether the current Binder calling process and uid hold a permission; outside an
 * incoming Binder call these are this process's own ids. Any exception is logged and counted as
 * not granted.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

/**
 * 权限工具类
 */
public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        boolean isPermissionGranted = false;
        try {
            isPermissionGranted = context.checkPermission(permission, Binder.getCallingPid(), Binder
                    .getCallingUid()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            SdkLogger.logErrorTrace(e);
        }
        return isPermissionGranted;
    }
}
