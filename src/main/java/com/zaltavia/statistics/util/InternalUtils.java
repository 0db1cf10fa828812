/*
 * Holds a process-wide enabled flag that starts true and can only be switched off, plus shortcuts
 * that delete or count records through the DataManager instance for a given context.
 */
package com.zaltavia.statistics.util;

import android.content.Context;

import com.zaltavia.statistics.datamanager.DataManager;

public class InternalUtils {
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    protected static void disable() {
        enabled = false;
    }

    protected static final void remove(Context context) {
        DataManager.getInstance(context).deleteAllRecords();
    }

    protected static final int getCount(int type, Context context) {
        return DataManager.getInstance(context).countRecords(type);
    }
}
