package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;

import com.zaltavia.statistics.util.DeviceId;

/**
 * The device IMEI as the statistics SDK's DeviceId finds it: from the system properties the ROM
 * keeps it in, else from TelephonyManager (needs READ_PHONE_STATE), else the placeholder
 * "00000000000000".
 */
public class IMEIUtil {

    public static String getIMEI(Context context) {
        return DeviceId.getImei(context);
    }
}
