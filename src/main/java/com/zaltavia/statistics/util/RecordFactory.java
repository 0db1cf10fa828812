/*
 * Builds ActivityRecord page-view entries tied to the session name currently held by
 * ZaltaViaManager, with duration and realtime zeroed and the referrer chosen by resolveReferrer.
 */
package com.zaltavia.statistics.util;

import android.content.Context;

import com.zaltavia.statistics.core.ZaltaViaManager;
import com.zaltavia.statistics.session.ActivityRecord;

public class RecordFactory {

    public static ActivityRecord createRecord(Context context, String activityName, String refer, long curTime, boolean isLaunch) {
        ActivityRecord record = new ActivityRecord();
        record.setSessionId(ZaltaViaManager.getInstance(context).getCurrentSessionName());
        record.setTimestamp(curTime);
        record.setDuration(0);
        record.setPageName(activityName);
        record.setRefer(resolveReferrer(isLaunch, activityName, refer));
        record.setRealtime(0L);
        CommonUtils.fillEnvironment(record, context);

        return record;
    }

    /**
     * Gives an empty referrer on launch or when a page follows itself: "DetailActivity" after
     * "MainActivity" gives "MainActivity", while the same name twice gives "". activityName must
     * be non-null.
     */
    public static String resolveReferrer(boolean isLaunch, String activityName, String preActivity) {
        if (isLaunch) {
            return "";
        }
        if (activityName.equals(preActivity)) {
            return "";
        }
        return preActivity;
    }
}
