package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * The device IMEI: from the system properties the ROM keeps it in, else from TelephonyManager
 * (needs READ_PHONE_STATE), else the placeholder "00000000000000".
 */
public class IMEIUtil {
    private static final String[] IMEI_PROPERTY_KEYS = {"persist.sys.imei_for_y3", "persist.sys.imei1_for_y3",
            "persist.sys.meid_for_y3", "persist.radio.imei", "persist.radio.imei1", "persist.radio.meid"};

    public static String getIMEI(Context context) {
        for (String key : IMEI_PROPERTY_KEYS) {
            String imei = SystemProperties.get(key, "");
            if (!TextUtils.isEmpty(imei)) {
                return imei;
            }
        }
        String imei = null;
        if (Utils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        return TextUtils.isEmpty(imei) ? "00000000000000" : imei;
    }
}
