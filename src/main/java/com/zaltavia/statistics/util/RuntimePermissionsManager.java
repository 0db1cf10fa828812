package com.zaltavia.statistics.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuntimePermissionsManager {

  private static final String TAG = "RuntimePermissionsManager";
  private static final List<String> REQUIRED_PERMISSIONS = new ArrayList();
  private static final int ANDROID_M = 23;

  private static boolean isBuildSysNeedRequiredPermissions() {
    return Build.VERSION.SDK_INT >= ANDROID_M;
  }

  private static boolean hasNeedRequiredPermissions(Activity paramActivity) {
    Iterator localIterator = REQUIRED_PERMISSIONS.iterator();
    while (localIterator.hasNext()) {
      String str = (String) localIterator.next();
      if (paramActivity.checkCallingOrSelfPermission(str) != 0) {
        return true;
      }
    }
    return false;
  }

  public static void requestRequiredPermissions(Activity paramActivity, int paramInt) {
    if (isBuildSysNeedRequiredPermissions()) {
      List localList = getNoGrantedPermissions(paramActivity);
      if (!localList.isEmpty()) {
        requestPermissions(paramActivity, localList, paramInt);
      }
    }
  }

  private static List<String> getNoGrantedPermissions(Activity paramActivity) {
    List localList = new ArrayList();
    Iterator localIterator = REQUIRED_PERMISSIONS.iterator();
    while (localIterator.hasNext()) {
      String str = (String) localIterator.next();
      if (paramActivity.checkCallingOrSelfPermission(str) != 0) {
        localList.add(str);
      }
    }
    return localList;
  }

  // Activity.requestPermissions is called reflectively
  private static void requestPermissions(Activity paramActivity, List<String> paramList, int paramInt) {
    String[] arrayOfString = (String[]) paramList.toArray(new String[paramList.size()]);
    Class[] arrayOfClass = {String[].class, Integer.TYPE};
    Object[] arrayOfObject = {arrayOfString, Integer.valueOf(paramInt)};
    try {
      ReflectUtils.invokeByClassName("android.app.Activity", paramActivity, "requestPermissions", arrayOfClass, arrayOfObject);
    } catch (Exception localException) {
      SdkLogger.logErrorTrace(localException);
    }
  }

  private static boolean hasDeniedPermissions(String[] paramArrayOfString, int[] paramArrayOfInt) {
    boolean bool = false;
    for (int i = 0; i < paramArrayOfInt.length; i++) {
      if (paramArrayOfInt[i] != 0) {
        Log.d("RuntimePermissionsManager", "hasDeniedPermissions permission:" + paramArrayOfString[i] + ", grantResult:" + paramArrayOfInt[i]);
        bool = true;
        break;
      }
    }
    return bool;
  }

  public static boolean checkPermission(Context paramContext, String paramString) {
    return (Build.VERSION.SDK_INT < ANDROID_M) || (paramContext.checkCallingOrSelfPermission(paramString) == 0);
  }

  static {
    REQUIRED_PERMISSIONS.add("android.permission.READ_PHONE_STATE");
    REQUIRED_PERMISSIONS.add("android.permission.WRITE_EXTERNAL_STORAGE");
    REQUIRED_PERMISSIONS.add("android.permission.ACCESS_FINE_LOCATION");
    REQUIRED_PERMISSIONS.add("android.permission.ACCESS_COARSE_LOCATION");
  }
}
