package com.obtatec.appupgrade.jar.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * Mobile proxy (not used: HttpUtils never asks for one).
     */
    public static final String CONNECTION_MOBILE_DEFAULT_HOST = "127.0.0.1";
    public static final int CONNECTION_MOBILE_DEFAULT_PORT = 80;

    /**
     * Null when there is no connectivity service or no active network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Needs the active network to be connected, not merely connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Type checks look only at the active network, so with Wi-Fi active this is false even if
     * mobile data is up.
     */
    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isWIFIConnection(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
