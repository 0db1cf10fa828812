package com.zaltavia.statistics.task;

import android.content.Context;
import android.util.Log;

import com.zaltavia.statistics.projecttype.ProjectManager;
import com.zaltavia.statistics.session.ErrorRecord;
import com.zaltavia.statistics.util.CommonUtils;
import com.zaltavia.statistics.util.Md5Utils;

/**
 * Stores a caught or uncaught exception as an error_report row.
 */
public class ErrorReportTask extends BaseTask {
    private final Context context;
    private final Throwable exception;
    private final long time;

    public ErrorReportTask(Context context, Throwable exception, long time) {
        this.context = context;
        this.exception = exception;
        this.time = time;
    }

    @Override
    protected void doWork() {
        // The trace is cut before hashing, so traces that differ only past the limit share one
        // hash.
        String message = CommonUtils.limitLength(Log.getStackTraceString(exception),
                ProjectManager.getInstance().getMaxErrorInfoLength());
        ErrorRecord record = new ErrorRecord();
        record.setMessage(message);
        record.setShortHashCode(Md5Utils.md5(message));
        // Each report is stored as a single occurrence.
        record.setRepeat(1);
        record.setTimestamp(time);
        CommonUtils.fillEnvironment(record, context);
        record.save(context);
    }
}
