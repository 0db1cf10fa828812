package com.obtatec.zaltavia.statistics.ota.util;

import android.content.Context;

import com.zaltavia.statistics.util.NetworkUtils2;

/**
 * The collector's network helpers, over the statistics SDK's NetworkUtils2.
 */
public class NetworkUtils {

    /**
     * "WIFI", "2G", "3G", "4G", "5G" or "MOBILE" for the connected network, "**" without one.
     */
    public static String getCurrentNetworkTypeName(Context context) {
        // An empty name means there is no connected network. It becomes "**" so the caller always
        // gets a non-empty name.
        String name = NetworkUtils2.getNetworkTypeName(context);
        return name.length() == 0 ? "**" : name;
    }

    public static boolean isNetworkAvailable(Context context) {
        // The SDK call reports unavailability, so its result is inverted here.
        return !NetworkUtils2.isNetworkUnavailable(context);
    }

    public static boolean isMobileNetwork(Context context) {
        return NetworkUtils2.isMobileNetwork(context);
    }

    /**
     * Drops separators and any other non-word characters; null gives "".
     */
    public static String formatMac(String mac) {
        return mac == null ? "" : NetworkUtils2.stripNonWordChars(mac);
    }
}
