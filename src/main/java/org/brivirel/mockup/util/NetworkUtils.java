package org.brivirel.mockup.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false);
    }

    /**
     * @param notifyUser whether to tell the user when offline (callers pass false)
     */
    public static boolean isNetworkAvailable(Context context, boolean notifyUser) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = info != null && info.isConnected();
        if (!available && notifyUser) {
            Logger.debug("NetworkUtils", "no network");
        }
        return available;
    }
}
