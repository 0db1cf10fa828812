/*
 * Reacts to the system broadcast that closes system dialogs. When the broadcast's reason extra is
 * the home key, the app's main process is not in the foreground and UpgradeManager reports a
 * finished download, it asks UpgradeManager to install the downloaded package.
 */
package org.brivirel.mockup.upgrade;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import org.brivirel.mockup.util.Logger;

public class HomeKeyReceiver extends BroadcastReceiver {

    String reasonExtraKey = "reason";
    String homeKeyValue = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            Logger.debug("HomeKeyReceiver", "ACTION_CLOSE_SYSTEM_DIALOGS");
            String reason = intent.getStringExtra(reasonExtraKey);
            if (TextUtils.equals(reason, homeKeyValue)) {
                // The install runs only when isAppForeground returns false, that is, once the home
                // key has taken the user out of the app.
                if (!isAppForeground(context)) {
                    if (UpgradeManager.getInstance().isDownloadCompleted()) {
                        UpgradeManager.getInstance().installApk();
                    }
                }
            }
        }
    }

    /**
     * Finds the process whose name equals the package name and reports whether its importance is
     * exactly IMPORTANCE_FOREGROUND. Any other importance, or no matching process, yields false.
     */
    public boolean isAppForeground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
                activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
