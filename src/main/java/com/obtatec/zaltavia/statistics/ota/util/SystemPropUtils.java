/*
 * Reads device system properties once, at class load, into public constants, each with a fallback
 * value when the property is unset. getOperatorNum and getOperatorNumOfCardB read the operator
 * numerics on demand instead. Field order matters: ZALTAVIA_NEED_MODEL uses BRAND and MODEL, which
 * are declared above it and so are already set.
 */
package com.obtatec.zaltavia.statistics.ota.util;

import android.os.SystemProperties;

import java.util.Locale;

public class SystemPropUtils {
    private static final String TAG = SystemPropUtils.class.getSimpleName();
    public static final String GIONEE_ROM_VERSION = getGioneeRomVersion("");
    public static final String BRAND = getProp("ro.product.brand", "GiONEE");
    public static final String MODEL = getProp("ro.product.model", "Phone");
    public static final String EXT_MODEL = getProp("ro.gn.extmodel", "Phone");
    public static final String MODEL_SOFTWAER_VERSION = getProp("ro.gn.gnznvernumber","");
    /**
     * Multi-SIM support is assumed when the operator numeric holds a comma-separated list such as
     * "46000,46001"; the empty default gives false.
     */
    public static final boolean QC_MULTISIM_SUPPORT = getOperatorNum("").contains(",");
    public static final boolean MTK_GEMINI_SUPPORT = getProp("ro.mediatek.gemini_support","")
            .equals("true");
    public static final boolean IS_GIONEE_ROM = getProp("ro.product.manufacturer", "")
            .equalsIgnoreCase("GIONEE");
    /**
     * The comparison ignores case, so "YES" also counts.
     */
    public static final boolean IS_OVERSEA_PROJECT = getProp("ro.gn.oversea.product", "")
            .toLowerCase(Locale.getDefault()).equals("yes");

    /**
     * Joins BRAND and MODEL with the ￥ character before passing them to processSpecialChar.
     */
    public static final String ZALTAVIA_NEED_MODEL = Utils.processSpecialChar(SystemPropUtils.BRAND
                + "￥" + SystemPropUtils.MODEL);
    public static final String SCREEN_SIZE = getProp("ro.product.screensize", "4.0");

    private static String getProp(final String key, final String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    private static String getGioneeRomVersion(final String defaultValue) {
        return getProp("ro.gn.gnromvernumber", defaultValue);
    }

    public static String getOperatorNum(final String defaultValue) {
        return getProp("gsm.operator.numeric", defaultValue);
    }

    public static String getOperatorNumOfCardB(final String defaultValue) {
        return getProp("gsm.operator.numeric.2", defaultValue);
    }
}
