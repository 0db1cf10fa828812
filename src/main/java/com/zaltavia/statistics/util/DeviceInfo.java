/*
 * Reads Android system properties into public static final fields describing the ROM, brand,
 * model, SIM operators and platform, each falling back to its default when the property is unset.
 * These fields are read once, when the class is initialized, and stay fixed for the process.
 * getSimOperator and getSimOperator2 read the property again on every call.
 */
package com.zaltavia.statistics.util;

import android.os.SystemProperties;

import java.util.Locale;

/**
 * 设备属性, 一般是静态资源
 */
public class DeviceInfo {
    private static String getProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    private static String getRomVersion(String defaultValue) {
        return getProperty("ro.gn.gnromvernumber", defaultValue);
    }

    public static String getSimOperator(String defaultValue) {
        return getProperty("gsm.sim.operator.numeric", defaultValue);
    }

    public static String getSimOperator2(String defaultValue) {
        return getProperty("gsm.sim.operator.numeric.2", defaultValue);
    }

    public static final String romVersion = getRomVersion("");

    /**
     * brand and model must stay declared before deviceKey, because static fields initialize in
     * text order and deviceKey would otherwise be built from null values.
     */
    public static final String brand = getProperty("ro.product.brand", "AcmePhone");
    public static final String model = getProperty("ro.product.model", "Phone");
    public static final String extModel = getProperty("ro.gn.extmodel", "Phone");
    public static final String znVersion = getProperty("ro.gn.gnznvernumber", "");
    /**
     * A comma in the first SIM operator property means it lists more than one operator code, so
     * "A,B" gives true.
     */
    public static final boolean hasMultipleSims = getSimOperator("").contains(",");
    public static final boolean isGeminiSupported = getProperty("ro.mediatek.gemini_support", "").equals("true");
    /**
     * The comparison ignores case, so "AcmePhone" also matches.
     */
    public static final boolean isVendorDevice = getProperty("ro.product.manufacturer", "").equalsIgnoreCase("ACMEPHONE");
    /**
     * The value is lower-cased before comparing, so "YES" and "Yes" also mark an oversea product.
     */
    public static final boolean isOversea = getProperty("ro.gn.oversea.product", "").toLowerCase(Locale.getDefault()).equals("yes");

    /**
     * The "￥" separator keeps brand and model apart in the key (only line breaks are replaced), so
     * all devices with the same brand and model share one key.
     */
    public static final String deviceKey = CommonUtils.sanitizeKey(brand + "￥" + model);

    /**
     * "4.0" is used when the property is unset.
     */
    public static final String screenSize = getProperty("ro.product.screensize", "4.0");

    public static final String platform = getProperty("ro.mediatek.platform", "");
	
}
