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

    protected static final void remove(Context paramContext) {
        DataManager.getInstance(paramContext).triggerUpload();
    }

    protected static final int getCount(int paramInt, Context paramContext) {
        return DataManager.getInstance(paramContext).countRecords(paramInt);
    }
}
