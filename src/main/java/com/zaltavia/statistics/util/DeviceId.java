/*
 * Resolves a device IMEI string once per process and keeps it in a static field. getImei first
 * walks a fixed list of system property keys, read by reflection on android.os.SystemProperties,
 * and keeps the first non-empty value. Only if every key is empty does it ask TelephonyManager for
 * the device ID, which is gated by hasPermission on READ_PHONE_STATE. An empty cachedImei means
 * nothing has been resolved yet, so the lookup runs again until some source yields a value.
 */
package com.zaltavia.statistics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceId {

    /**
     * Property keys in lookup order; the first key with a non-empty value wins, so reordering the
     * keys changes which identifier is reported.
     */
    private static final List<String> imeiPropertyKeys;
    private static String cachedImei;

    static {
        imeiPropertyKeys = new ArrayList<String>();
        imeiPropertyKeys.add("persist.sys.imei_for_y3");
        imeiPropertyKeys.add("persist.sys.imei1_for_y3");
        imeiPropertyKeys.add("persist.sys.meid_for_y3");
        imeiPropertyKeys.add("persist.radio.imei");
        imeiPropertyKeys.add("persist.radio.imei1");
        imeiPropertyKeys.add("persist.radio.meid");
        cachedImei = "";
    }

    public static String getImei(Context context) {
        // Unlocked fast path; the same check is repeated under the class lock so that two racing
        // first callers do not both run the lookups.
        if (!"".equals(cachedImei)) {
            return cachedImei;
        }
        synchronized (DeviceId.class) {
            if (!"".equals(cachedImei)) {
                return cachedImei;
            }
            for (Iterator<String> iterator = imeiPropertyKeys
                    .iterator(); iterator.hasNext(); ) {
                String imei = readSystemProperty(iterator.next());
                if (TextUtils.isEmpty(imei)) {
                    continue;
                }
                cachedImei = imei;
                return cachedImei;
            }

            // The placeholder is returned without being cached, so a later call tries again.
            String imei = readDeviceId(context);
            if (TextUtils.isEmpty(imei)) {
                return "00000000000000";
            }
            // Any non-empty result is cached here, including the placeholder that readDeviceId
            // substitutes when the device ID comes back empty.
            cachedImei = imei;
            return cachedImei;
        }
    }

    @SuppressWarnings("WeakerAccess")
    private static String readSystemProperty(String propertyKey) {
        // Stays empty when the reflective call throws; unset keys also give "" because that is
        // passed as the default to SystemProperties.get.
        String propertyValue = "";
        try {
            Class<?> systemPropertyClazz = Class
                    .forName("android.os.SystemProperties");
            propertyValue = (String) systemPropertyClazz.getMethod("get",
                    String.class, String.class).invoke(null, propertyKey, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return propertyValue;
    }

    private static String readDeviceId(Context context) {
        String imei = "";
        try {
            // Without the permission this returns empty, which makes getImei return its uncached
            // placeholder.
            if (!hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                return "";
            }
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "00000000000000";
            }
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    @SuppressWarnings("WeakerAccess")
    private static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        try {
            // Outside a binder transaction these return this process's own pid and uid, so the
            // check applies to the app itself. Both checks must pass, and any exception leaves the
            // result false.
            int callingPid = Binder.getCallingPid();
            int callingUid = Binder.getCallingUid();
            hasPermission = context.checkPermission(permission, callingPid,
                    callingUid) == PackageManager.PERMISSION_GRANTED && RuntimePermissionsManager.checkPermission(context, permission);
        } catch (Exception e) {
            SdkLogger.printError(e);
        }
        return hasPermission;
    }

}
