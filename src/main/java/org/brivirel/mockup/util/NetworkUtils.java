package org.brivirel.mockup.util;

import android.content.Context;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkAvailable(context, false);
    }

    /**
     * @param notifyUser whether to tell the user when offline (callers pass false; not acted on)
     */
    public static boolean isNetworkAvailable(Context context, boolean notifyUser) {
        // Delegates to the upgrade library's helper; notifyUser is not passed on.
        return com.obtatec.appupgrade.jar.utils.NetworkUtils.isNetworkAvailable(context);
    }
}
