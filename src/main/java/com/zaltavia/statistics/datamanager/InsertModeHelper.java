/*
 * Maps a record count to a level number from the current ConfigData: 1 or 3 against the table
 * maximum, 2 or 3 against the mobile minimum upload flow, or 4 when the configuration is disabled.
 */
package com.zaltavia.statistics.datamanager;

import android.content.Context;

import com.zaltavia.statistics.config.ConfigData;
import com.zaltavia.statistics.config.ConfigManager;

public class InsertModeHelper {

    /**
     * resolveLevel and levelOf both just call computeLevel and give the same answer.
     */
    public static int resolveLevel(Context context, long recordCount) {
        return computeLevel(context, recordCount);
    }

    private static int computeLevel(Context context, long recordCount) {
        ConfigData settings = settings(context);
        // Uses the table limit: 3 at or above it, 1 below.
        int limit = settings.getTableMaxNumber();
        // Example: with a limit of 1000, 999 records give 1 and 1000 give 3.
        return levelFromLimit(recordCount, limit);
    }

    private static ConfigData settings(Context context) {
        // Fetched on each call rather than cached here.
        return ConfigManager.getInstance(context).getConfig();
    }

    private static int levelFromLimit(long recordCount, int limit) {
        return recordCount >= limit ? 3 : 1;
    }

    public static int levelOf(Context context, long recordCount) {
        return computeLevel(context, recordCount);
    }

    /**
     * Example: with a threshold of 500, 499 records give 2 and 500 give 3.
     */
    public static int levelByThreshold(Context context, long recordCount) {
        ConfigData settings = ConfigManager.getInstance(context).getConfig();
        int limit = settings.getMobileMinFlowUpload();
        return recordCount >= limit ? 3 : 2;
    }

    /**
     * The disabled check comes first, so 4 is returned whatever the count.
     */
    public static int levelUnlessDisabled(Context context, long recordCount){
        if (InsertModeHelper.isDisabled(context)) {
            return 4;
        } else {
            return computeLevel(context, recordCount);
        }
    }

    public static boolean isEnabled(Context context) {
        ConfigData settings = ConfigManager.getInstance(context).getConfig();
        return settings.isEnabled();
    }

    public static boolean isDisabled(Context context) {
        return !isEnabled(context);
    }
}
