/*
 * Requests runtime permissions from a fixed list that the static block fills, but only on API
 * level 23 or later. requestRequiredPermissions collects the list entries not yet granted to the
 * activity. If any remain, it calls Activity.requestPermissions by reflection with the caller's
 * request code and logs a failure instead of throwing it. checkPermission treats every permission
 * as granted below level 23. hasNeedRequiredPermissions and hasDeniedPermissions answer yes-or-no
 * questions over the same list and over a grant-result array.
 */
package com.zaltavia.statistics.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuntimePermissionsManager {

  private static final String TAG = "RuntimePermissionsManager";
  private static final List<String> REQUIRED_PERMISSIONS = new ArrayList();
  /**
   * Android 6.0 is the first API level with runtime permission requests.
   */
  private static final int ANDROID_M = 23;

  private static boolean isBuildSysNeedRequiredPermissions() {
    return Build.VERSION.SDK_INT >= ANDROID_M;
  }

  private static boolean hasNeedRequiredPermissions(Activity activity) {
    Iterator iterator = REQUIRED_PERMISSIONS.iterator();
    while (iterator.hasNext()) {
      String permission = (String) iterator.next();
      if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        return true;
      }
    }
    return false;
  }

  public static void requestRequiredPermissions(Activity activity, int requestCode) {
    if (isBuildSysNeedRequiredPermissions()) {
      List permissions = getNoGrantedPermissions(activity);
      // An empty list means everything is already granted, so no request is made and no result
      // callback follows.
      if (!permissions.isEmpty()) {
        requestPermissions(activity, permissions, requestCode);
      }
    }
  }

  private static List<String> getNoGrantedPermissions(Activity activity) {
    List permissions = new ArrayList();
    Iterator iterator = REQUIRED_PERMISSIONS.iterator();
    while (iterator.hasNext()) {
      String permission = (String) iterator.next();
      if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
        permissions.add(permission);
      }
    }
    return permissions;
  }

  // Activity.requestPermissions is called reflectively
  private static void requestPermissions(Activity activity, List<String> permissions, int requestCode) {
    String[] permissionArray = permissions.toArray(new String[permissions.size()]);
    // These types must match requestPermissions(String[], int) exactly, with a primitive int
    // rather than Integer.
    Class[] parameterTypes = {String[].class, Integer.TYPE};
    Object[] arguments = {permissionArray, Integer.valueOf(requestCode)};
    try {
      ReflectUtils.invokeByClassName("android.app.Activity", activity, "requestPermissions", parameterTypes, arguments);
    } catch (Exception e) {
      SdkLogger.logErrorTrace(e);
    }
  }

  private static boolean hasDeniedPermissions(String[] permissions, int[] grantResults) {
    boolean denied = false;
    // The loop stops at the first entry that is not granted, and an empty grantResults array
    // returns false; permissions is indexed alongside, so it must be at least as long.
    for (int i = 0; i < grantResults.length; i++) {
      if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        Log.d("RuntimePermissionsManager", "hasDeniedPermissions permission:" + permissions[i] + ", grantResult:" + grantResults[i]);
        denied = true;
        break;
      }
    }
    return denied;
  }

  public static boolean checkPermission(Context context, String permission) {
    // Below level 23 the method returns true without querying the context at all.
    return (Build.VERSION.SDK_INT < ANDROID_M) || (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
  }

  static {
    REQUIRED_PERMISSIONS.add("android.permission.READ_PHONE_STATE");
    REQUIRED_PERMISSIONS.add("android.permission.WRITE_EXTERNAL_STORAGE");
    REQUIRED_PERMISSIONS.add("android.permission.ACCESS_FINE_LOCATION");
    REQUIRED_PERMISSIONS.add("android.permission.ACCESS_COARSE_LOCATION");
  }
}
