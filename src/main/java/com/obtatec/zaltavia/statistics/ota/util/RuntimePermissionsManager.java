/*
 * Asks for a fixed set of four runtime permissions on Android 6.0 and later: phone state, external
 * storage write, and fine and coarse location. Only the permissions not yet granted are requested,
 * through Activity.requestPermissions called by reflection, so the answer arrives in the
 * activity's own result callback. checkPermission answers a single check and treats every
 * permission as granted below API 23.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RuntimePermissionsManager {
    private static final String TAG = "RuntimePermissionsManager";
    /**
     * API level 23, the first level with runtime permissions.
     */
    private static final int ANDROID_M = 23;

    /**
     * The order of the additions below sets the order of the permissions in the request array.
     */
    private static final List<String> REQUIRED_PERMISSIONS = new ArrayList<String>();
    static{
        REQUIRED_PERMISSIONS.add(Manifest.permission.READ_PHONE_STATE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        REQUIRED_PERMISSIONS.add(Manifest.permission.ACCESS_FINE_LOCATION);
        REQUIRED_PERMISSIONS.add(Manifest.permission.ACCESS_COARSE_LOCATION);
    }


    /**
     * 判断当前系统是否是android6.0及以上的系统(SDK_INT不小于23),这样的系统需要用到运行时权限
     */

    private static boolean isBuildSysNeedRequiredPermissions() {
        return Build.VERSION.SDK_INT >= ANDROID_M;
    }

    /**
     * Returns true as soon as one required permission is not granted, and false only when all are
     * granted.
     */
    private static boolean hasNeedRequiredPermissions(Activity activity) {
        for (String requiredPermission : REQUIRED_PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    public static void requestRequiredPermissions(Activity activity, int requestCode) {
        // Below API 23, permissions are granted at install time, so nothing is requested.
        if (!isBuildSysNeedRequiredPermissions()) {
            return;
        }
        List<String> permissions = getNoGrantedPermissions(activity);
        // An empty list means everything is already granted, so no request dialog is shown.
        if (!permissions.isEmpty()) {
            requestPermissions(activity, permissions, requestCode);
        }
    }

    private static List<String> getNoGrantedPermissions(Activity activity) {
        List<String> permissions = new ArrayList<String>();
        for (String requiredPermission : REQUIRED_PERMISSIONS) {
            if (activity.checkCallingOrSelfPermission(requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(requiredPermission);
            }
        }
        return permissions;
    }

    private static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {

        String[] permissionsArr = permissions.toArray(new String[permissions.size()]);

        // The parameter types must match requestPermissions(String[], int) exactly for the
        // reflective lookup; requestCode is boxed into the argument array.
        Class<?>[] classes = new Class[]{String[].class, int.class};
        Object[] objects = new Object[]{permissionsArr, requestCode};
        String className = "android.app.Activity";
        try {
            ReflectionTools.invokeMethod(className, activity, "requestPermissions", classes,
                    objects);
        } catch (Exception e) {
            LogUtils.logeForce(e);
        }
    }


    /**
     * 检查permissions的 grantResults, 有一个为denied，则返回true
     */
    private static boolean hasDeniedPermissions(String[] permissions, int[] grantResults) {
        // Reads permissions and grantResults in parallel by index and stops at the first entry
        // that is not granted; for example, results {0, -1} log permissions[1] and return true.
        boolean hasDenied = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                hasDenied = true;
                Log.d(TAG, "hasDeniedPermissions permission:" + permissions[i]
                        + ", grantResult:" + grantResults[i]);
                break;
            }
        }
        return hasDenied;
    }

    public static boolean checkPermission(Context context, String permission) {

        // Below M every permission counts as granted without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
